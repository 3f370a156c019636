/*
 * RecyclerView adapter that draws rows straight from the static MainActivity.channels list and
 * keeps no list of its own. Binding fills each row with name, stream address and index, an
 * alternating background, a favorite icon chosen by comparing against
 * MainActivity.channelStore.favorites, and a logo loaded through Picasso. A long press on a row
 * opens a details dialog built from the same channel fields. Because the count and the bound data
 * are read live from the shared list, whoever changes that list must notify the adapter so the
 * rows stay in step.
 */
package body.application.tvonline;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import body.application.tv.R;

import com.squareup.picasso.Picasso;

public class ChannelAdapter extends RecyclerView.Adapter {
/**
 * Set once by the constructor and used to inflate the dialog and to read colors and drawables; the
 * row layout itself is inflated from the parent's context instead.
 */
private Context context;
/**
 * Long-press handler that opens a details dialog. It returns true on every path, so the long press
 * always counts as consumed. In child mode or while favorites are shown, no dialog opens.
 */
private boolean showChannelDetails(Channel channel,View view) {
    if (MainActivity.childMode)
        return true;
    if (MainActivity.showFavorites)
        return true;
    // Inflated with no parent because the AlertDialog, not a view hierarchy, hosts this layout.
    final View dialogView= LayoutInflater.from(context).inflate(R.layout.informativ,null);
    final ImageButton btnOk=dialogView.findViewById(R.id.btnOk);
    final ImageView image=dialogView.findViewById(R.id.informImage);
    final TextView nameInfor=dialogView.findViewById(R.id.informName);
    final TextView countryInfor=dialogView.findViewById(R.id.informCountry);
    final TextView genreInfor=dialogView.findViewById(R.id.informGenre);
    final TextView langInfor=dialogView.findViewById(R.id.informLanguage);
    nameInfor.setText(channel.name);
    countryInfor.setText(channel.country);
    genreInfor.setText(channel.genre);
    langInfor.setText(channel.language);
    try {
        // An empty logo address falls back to the launcher icon. Any exception here, including a
        // null logoUrl failing on equals, is swallowed, so the dialog still opens with the fields
        // already set.
        if(!channel.logoUrl.equals("")) {
            Picasso.get().load(channel.logoUrl).into(image);
        }else
            image.setImageResource(R.mipmap.ic_launcher);
    }catch (Exception c) {
    }
    AlertDialog.Builder builder = new AlertDialog.Builder(context);
    builder.setView(dialogView);
    final AlertDialog dialog = builder.create();
    // The dialog must be created before this line because the lambda captures it. OK simply
    // cancels it.
    btnOk.setOnClickListener(v -> dismissAlertDialog(dialog, v));
    dialog.show();
    return true;
}

ChannelAdapter(final Context context) {
    this.context = context;
}

@Override
public int getItemCount() {
    // The count is read from the shared list on every call, so it matches whatever the list holds
    // at layout time.
    return MainActivity.channels.size();
}

@Override
public RecyclerView.ViewHolder onCreateViewHolder(
        ViewGroup parent, int viewType) {
        return createChannelViewHolder(parent, viewType);
    }

@Override
@SuppressLint("SetTextI18n")
public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast always holds because createChannelViewHolder is the only place holders are
        // made, and it builds ChannelViewHolder only.
        bindChannel((ChannelViewHolder)holder, position);
        }

@SuppressLint("SetTextI18n")
public void bindChannel(ChannelViewHolder holder, int position) {
        final Channel channel = MainActivity.channels.get(position);
        holder.nameView.setText(channel.name);
        holder.urlView.setText(channel.streamUrl);
        // The index shown is zero-based: the first row displays "0".
        holder.positionView.setText(position + "");
        // The listener is replaced on every bind because holders are recycled. The lambda captures
        // this bind's channel, so a reused row never opens a dialog for its previous channel.
        holder.groupView.setOnLongClickListener(view -> showChannelDetails(channel,view));

        // Odd positions get colorFon and even ones colorFonAlternetiv. For example, rows 0 and 2
        // share one color and rows 1 and 3 share the other.
        if (position % 2 == 1)
        holder.groupView.setBackgroundColor(context.getResources().getColor(R.color.colorFon));
        else
        holder.groupView.setBackgroundColor(context.getResources().getColor(R.color.colorFonAlternetiv));

        //если это не избранное то добавить иконку
        holder.prefView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_add_pref));
        // The add icon was set first so a recycled row never keeps an old remove icon. In the
        // normal list the icon switches to remove only when a favorite matches on name, country
        // and language together. In favorites view every row is marked remove without searching.
        if(!MainActivity.showFavorites){
        searchLoop:
        for (Channel favorite:MainActivity.channelStore.favorites){
        if (favorite.name.equals(channel.name))
        if(favorite.country.equals(channel.country))
        if(favorite.language.equals(channel.language)){
        holder.prefView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_remove_pref));
        // The labeled break ends the scan at the first match, since later matches would set the
        // same icon.
        break searchLoop;
        }
        }
        }else {
        holder.prefView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_remove_pref));
        }
        // Same logo rule as the dialog: an empty address shows the launcher icon, and load
        // failures are swallowed so binding completes.
        try {
        if (!channel.logoUrl.equals("")) {
        Picasso.get().load(channel.logoUrl).into(holder.imageView);
        } else
        holder.imageView.setImageResource(R.mipmap.ic_launcher);

        }catch (Exception c) {
        }

        }

public ChannelViewHolder createChannelViewHolder(
        ViewGroup parent, int viewType) {
// Passing the parent with attachToRoot false lets the row take RecyclerView layout params without
// being added to the parent here. viewType is ignored because there is one row type.
final View channelView = LayoutInflater.from(
        parent.getContext()).inflate(
        R.layout.channel, parent, false);

        return new ChannelViewHolder(channelView);
        }

/**
 * Looks up each row's child views once, when the holder is created, so rebinding a recycled row
 * only sets values.
 */
class ChannelViewHolder extends RecyclerView.ViewHolder{
    TextView nameView;
    TextView urlView;
    TextView positionView;
    ImageView imageView;
    ImageView prefView;
    LinearLayout groupView;
    TextView urlImageView;
    ChannelViewHolder(final View itemView) {
        super(itemView);
        nameView = itemView.findViewById(R.id.itemName);
        urlView = itemView.findViewById(R.id.itemUrl);
        positionView = itemView.findViewById(R.id.itemPosition);
        imageView = itemView.findViewById(R.id.itemImage);
        prefView = itemView.findViewById(R.id.itemPref);
        groupView = itemView.findViewById(R.id.groupItem);
        urlImageView = itemView.findViewById(R.id.itemUrlImage);
    }
}
    private static void dismissAlertDialog(AlertDialog dialog, View view) {
        // Cancelling closes the dialog; the view argument is not needed for that.
        dialog.cancel();
    }
}
