package app.blocks;

import com.chat.chinadating.Blocks.BlockClass;

// One row of the blocked-users list: the blocked user's id and the stored block document.
public final class BlockItem {
    public final String id;
    public final BlockClass block;

    public BlockItem(String id, BlockClass block) {
        this.id = id;
        this.block = block;
    }
}
