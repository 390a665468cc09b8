package app.matches.tasks;

import app.binding.CardItemBinding;

import androidx.recyclerview.widget.RecyclerView;

// A card of the swipe screen: a tap opens its user's profile (ViewClickHandler 9)
public final class UserViewHolder extends RecyclerView.ViewHolder {
    public final UsersAdapter adapter;
    public final CardItemBinding binding;

    public UserViewHolder(UsersAdapter adapter, CardItemBinding binding) {
        super(binding.root);
        this.adapter = adapter;
        this.binding = binding;
        binding.root.setOnClickListener(new app.listeners.ViewClickHandler(this, 9));
    }
}
