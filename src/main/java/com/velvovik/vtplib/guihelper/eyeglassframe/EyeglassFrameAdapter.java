/*
 * Binds a list of FrameItem entries to cards showing a title, a description and an icon. A card
 * whose description or title matches any string resource in highlightIds, ignoring case, is drawn
 * in the theme's primary colour with a white icon and text. When forceHighlight is set, every card
 * is drawn that way. selectedPosition holds the single selected card. A click lifts that card by
 * liftDistance, scrolls it to the centre, drops the previous one back, and reports the new
 * position, or -1, to itemSelectedListener. onViewAttachedToWindow applies the lift again when a
 * recycled view comes back on screen.
 */
package com.velvovik.vtplib.guihelper.eyeglassframe;

import android.content.Context;
import android.content.res.Resources;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvovik.vtplib.guihelper.GuiHelperIds;
import com.velvovik.vtplib.guihelper.frames.FrameItem;
import com.velvovik.vtplib.image.DensityUtils;
import com.velvovik.vtplib.image.YuvColorUtils;

import java.util.List;

/**
 * The holder adapter to support recyclerView
 */
public final class EyeglassFrameAdapter extends RecyclerView.Adapter {
    /**
     * Used by clicks to find the previously selected holder and to scroll; when it is null, clicks
     * do nothing.
     */
    RecyclerView recyclerView;
    Context context;
    List<FrameItem> frames;

    /**
     * When true, every bound card is highlighted after the highlightIds pass, overriding the grey
     * it may have set.
     */
    boolean forceHighlight = false;
    private boolean lockEnabled = false;
    /**
     * Shows the lock icon on cards that are not highlighted.
     */
    private boolean lockShown = false;      // flag show the locks
    /**
     * Read only in the forceHighlight branch; every other card keeps its thumb hidden.
     */
    private boolean thumbVisible = false;   // flag to show thumb

    // The highlight ids for all related models
    int[] highlightIds;

    /**
     * -1 means no card is selected; otherwise it is the adapter position of the lifted card.
     */
    int selectedPosition = -1;

    public interface OnItemSelectedListener{
        void onItemSelected(View view, int position);
    }

    /**
     * Optional; while null, a click only changes how the card looks.
     */
    OnItemSelectedListener itemSelectedListener = null;

    /**
     * Converted to pixels once, when the adapter is built, and applied as a negative translationY.
     */
    float liftDistance = DensityUtils.dpToPx(18);   // Shows 18dp

    public EyeglassFrameAdapter(Context context, RecyclerView view, List<FrameItem> frameList) {
        this.context = context;
        this.recyclerView = view;
        this.frames = frameList;
    }

    @Override
    public final int getItemCount() {
        return frames.size();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // attachToRoot is false because RecyclerView adds the item view itself.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(
                GuiHelperIds.LayoutRes.eyeframe_tryon_item, viewGroup, false);
        return new FrameViewHolder(view);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        FrameViewHolder holder = (FrameViewHolder)viewHolder;
        holder.headerText.setText(frames.get(position).getTitle());
        holder.footerText.setText(frames.get(position).getDescription());
        holder.iconView.setImageResource(frames.get(position).getImageRes());

        // Holders are reused, so the defaults are set again on every bind to clear the previous
        // item's colours and icons.
        holder.footerText.setTextColor(ContextCompat.getColor(context, android.R.color.darker_gray));
        holder.thumbView.setVisibility(View.INVISIBLE);
        holder.lockView.setVisibility(lockShown? View.VISIBLE : View.INVISIBLE);

        if ((highlightIds != null) && (highlightIds.length > 0)) {
            // The loop stops at the first matching id, and earlier non-matching ids only apply
            // grey, which the match then overwrites. For example, with ids {A, B} and a card
            // matching B, the pass for A greys the card and the pass for B highlights it. When no
            // id matches, the card ends grey on 0xFFCCCCCC.
            for (int id : highlightIds) {
                // Check by title or by header
                if (holder.footerText.getText().toString().toLowerCase().equals(
                        context.getResources().getString(id).toLowerCase()) ||
                        holder.headerText.getText().toString().toLowerCase().equals(
                                context.getString(id).toLowerCase())) {
                    holder.itemView.setActivated(true);
                    TypedValue typedValue = new TypedValue();
                    Resources.Theme theme = context.getTheme();
                    // With resolveRefs true, typedValue.data holds the colour value the theme
                    // attribute resolves to.
                    theme.resolveAttribute(
                            GuiHelperIds.AttrRes.colorPrimary, typedValue, true);
                    int colorPrimary = typedValue.data;
                    theme.resolveAttribute(
                            GuiHelperIds.AttrRes.colorAccent, typedValue, true);
                    int colorAccent = typedValue.data;
                    if (colorPrimary == colorAccent) {
                        // colorAccent equals colorPrimary: compute a contrast color
                        colorAccent = YuvColorUtils.getContrastColor(colorPrimary);
                    }
                    holder.cardView.setCardBackgroundColor(colorPrimary);
                    holder.footerText.setTextColor(0xFFFFFFFF);
                    holder.iconView.setColorFilter(0xFFFFFFFF);
                    // A highlighted card never shows its lock, whatever lockShown is.
                    holder.lockView.setVisibility(View.INVISIBLE);
                    break;  // found exit the loop
                } else {
                    holder.itemView.setActivated(false);
                    holder.iconView.setColorFilter(ContextCompat.getColor(context, android.R.color.darker_gray));
                    holder.footerText.setTextColor(ContextCompat.getColor(context, android.R.color.darker_gray));
                    holder.cardView.setCardBackgroundColor(0xFFCCCCCC);
                    holder.thumbView.setVisibility(View.INVISIBLE);
                    holder.lockView.setVisibility(lockShown? View.VISIBLE : View.INVISIBLE);
                }
            }
        }
        // Runs after the loop, so forced highlighting wins over any grey state set there.
        if (forceHighlight) {
            holder.itemView.setActivated(true);
            TypedValue typedValue = new TypedValue();
            Resources.Theme theme = context.getTheme();
            theme.resolveAttribute(GuiHelperIds.AttrRes.colorPrimary, typedValue, true);
            int colorPrimary = typedValue.data;
            holder.cardView.setCardBackgroundColor(colorPrimary);
            holder.footerText.setTextColor(0xFFFFFFFF);
            holder.iconView.setColorFilter(0xFFFFFFFF);
            holder.thumbView.setVisibility(thumbVisible? View.VISIBLE : View.INVISIBLE);
            holder.lockView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public final void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        FrameViewHolder frameHolder = (FrameViewHolder)holder;
        super.onViewAttachedToWindow(frameHolder);
        // Restores the lift state on reused views, because translationY and selection stay on a
        // view after it scrolls away.
        if (frameHolder != null && frameHolder.itemView != null) {
            if (frameHolder.getAdapterPosition() != selectedPosition) {
                frameHolder.itemView.setSelected(false);
                frameHolder.itemView.setTranslationY(0f);
            } else {
                // The selected item is shown lifted.
                frameHolder.itemView.setSelected(true);
                // A negative translation moves the card up by liftDistance.
                frameHolder.itemView.setTranslationY(-liftDistance);
            }
        }
    }

    /**
     * Looks up the card's child views once per holder and handles clicks on the whole card.
     */
    public final class FrameViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView iconView;
        TextView headerText;
        ImageView thumbView;
        ImageView lockView;
        TextView footerText;
        CardView cardView;

        public FrameViewHolder(View itemView) {
            super(itemView);
            this.cardView = (CardView) itemView.findViewById(GuiHelperIds.IdRes.cvFrameCard);
            this.headerText = (TextView) itemView.findViewById(GuiHelperIds.IdRes.header);
            this.footerText = (TextView) itemView.findViewById(GuiHelperIds.IdRes.footer);
            this.iconView = (ImageView) itemView.findViewById(GuiHelperIds.IdRes.icon);
            this.thumbView = (ImageView) itemView.findViewById(GuiHelperIds.IdRes.thumb);
            this.lockView = (ImageView) itemView.findViewById(GuiHelperIds.IdRes.lock);
            itemView.setOnClickListener(this);
        }

        @Override
        public final void onClick(View view) {
            if (recyclerView == null)
                return;
            // Drops the previous card back, unless it is this card (handled by the toggle below)
            // or has scrolled off screen, where findViewHolderForAdapterPosition returns null and
            // onViewAttachedToWindow resets it later.
            if (selectedPosition >= 0) {
                // restore display
                FrameViewHolder prevHolder = (FrameViewHolder) recyclerView.findViewHolderForAdapterPosition(selectedPosition);
                if (prevHolder != null && prevHolder.itemView != view) {
                    prevHolder.itemView.setSelected(false);
                    prevHolder.itemView.setTranslationY(0f);
                }
            }
            // Toggles the card, so clicking the selected card deselects it.
            view.setSelected(!view.isSelected());
            if (view.isSelected()) {
                // Lift the card using translationY
                selectedPosition = getAdapterPosition();
                view.setTranslationY(-liftDistance);
                // Scroll so that the card is centered
                int viewX = view.getLeft() - (int) (0.5f * (recyclerView.getWidth() - view.getWidth()));
                recyclerView.smoothScrollBy(viewX, 0);
            } else {
                view.setTranslationY(0f);
                // -1 reaches the listener as the signal that nothing is selected.
                selectedPosition = -1;
            }
            // Callback
            if (itemSelectedListener != null)
                itemSelectedListener.onItemSelected(view, selectedPosition);
        }
    }

}
