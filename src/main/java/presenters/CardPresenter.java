/*
 * A Leanback presenter for Channel items. It creates an ImageCardView per holder, fills it on
 * bind, and clears its image on unbind so recycled cards start without a picture.
 */
package presenters;

import android.content.Context;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.leanback.widget.ImageCardView;
import androidx.leanback.widget.Presenter;

import catalog.Channel;

/**
 * A card per channel: its image, title and type.
 */
public class CardPresenter extends Presenter {

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        ImageCardView card = new ImageCardView(parent.getContext());
        card.setFocusable(true);
        card.setFocusableInTouchMode(true);
        // The card image is 313 by 176 pixels, close to 16:9 (313 / 176 ≈ 1.78).
        card.setMainImageDimensions(313, 176);
        return new ViewHolder(card);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object item) {
        Channel channel = (Channel) item;
        ImageCardView card = (ImageCardView) viewHolder.view;
        Context context = card.getContext();
        card.setTitleText(channel.getTitle());
        card.setContentText(channel.getType());
        // The name is resolved among the app's drawables at bind time; 0 means no drawable has
        // that name, and the image is left unset.
        int image = context.getResources().getIdentifier(channel.getImageName(), "drawable", context.getPackageName());
        if (image != 0) {
            card.setMainImage(ContextCompat.getDrawable(context, image));
        }
    }

    /**
     * Drops the drawable so a recycled card does not show the previous channel's picture when it
     * is bound to a channel without an image.
     */
    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {
        ((ImageCardView) viewHolder.view).setMainImage(null);
    }
}
