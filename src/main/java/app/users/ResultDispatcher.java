/*
 * Routes one result to a screen chosen by kind. Kinds 1, 2 and the default take a Set of user ids
 * and mark the matching rows of the blocks, loves or nopes list as changed, so the adapter rebinds
 * them. Kind 0 passes an error string to UsersFragment.showError. The target and the payload are
 * cast by kind, so each caller must pair a kind with the matching screen type and payload.
 */
package app.users;

import com.chat.chinadating.Blocks.BlocksActivity;
import com.chat.chinadating.Loves.LovesActivity;
import com.chat.chinadating.Nopes.NopesActivity;

import app.blocks.BlockItem;
import app.loves.LovesResult;
import items.NopeItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;

import callbacks.ArgumentHolder;

public final class ResultDispatcher implements ArgumentHolder
{
    public final int kind;
    public final Object target;

    public ResultDispatcher(Object o, int i) {
        kind = i;
        target = o;
    }

    @Override
    public final void accept(Object obj)
    {
        switch(kind)
        {
        // Any kind without its own case, not only 3, is treated as the nopes screen.
        default:
            NopesActivity nopesActivity = (NopesActivity)target;
            Set nopeUids = (Set)obj;
            // Nothing is refreshed when the adapter is not built yet or no ids arrived.
            if(nopesActivity.adapter == null || nopeUids.isEmpty())
                break;
            // For each id, a linear scan marks the first row with that userId and stops. Ids with
            // no row are ignored. The cost is ids times rows; for example, 3 ids over 100 rows
            // take at most 300 comparisons.
            for(Iterator nopeIterator = nopeUids.iterator(); nopeIterator.hasNext();)
            {
                String nopeUid = (String)nopeIterator.next();
                ArrayList nopeItems = nopesActivity.items;
                int nopeCount = nopeItems.size();
                int nopeIndex = 0;
                while(nopeIndex < nopeCount)
                {
                    if(nopeUid.equals(((NopeItem)nopeItems.get(nopeIndex)).userId))
                    {
                        // A null payload asks the adapter to rebind that single row in full.
                        nopesActivity.adapter.notifyItemRangeChanged(nopeIndex, 1, null);
                        break;
                    }
                    nopeIndex++;
                }
            }
            return;

        case 2:
            LovesActivity lovesActivity = (LovesActivity)target;
            Set loveUids = (Set)obj;
            if(lovesActivity.adapter == null || loveUids.isEmpty())
                return;
            for(Iterator loveIterator = loveUids.iterator(); loveIterator.hasNext();)
            {
                String loveUid = (String)loveIterator.next();
                ArrayList loveItems = lovesActivity.items;
                int loveCount = loveItems.size();
                int loveIndex = 0;
                while(loveIndex < loveCount)
                {
                    // Loves rows are matched on LovesResult.name rather than on an id field.
                    if(loveUid.equals(((LovesResult)loveItems.get(loveIndex)).name))
                    {
                        lovesActivity.adapter.notifyItemRangeChanged(loveIndex, 1, null);
                        break;
                    }
                    loveIndex++;
                }
            }
            break;

        case 1:
            BlocksActivity blocksActivity = (BlocksActivity)target;
            Set blockUids = (Set)obj;
            if(blocksActivity.adapter == null || blockUids.isEmpty())
                return;
            for(Iterator blockIterator = blockUids.iterator(); blockIterator.hasNext();)
            {
                String blockUid = (String)blockIterator.next();
                ArrayList blockItems = blocksActivity.items;
                int blockCount = blockItems.size();
                int blockIndex = 0;
                while(blockIndex < blockCount)
                {
                    // Blocks rows are matched on BlockItem.id.
                    if(blockUid.equals(((BlockItem)blockItems.get(blockIndex)).id))
                    {
                        blocksActivity.adapter.notifyItemRangeChanged(blockIndex, 1, null);
                        break;
                    }
                    blockIndex++;
                }
            }

            break;

        case 0:
            // Kind 0 is the error route that TaskRunnable step 1 gives to QueryLoader.
            UsersFragment usersFragment = (UsersFragment)target;
            String str = (String)obj;
            usersFragment.showError(str);
            break;
        }
    }

}
