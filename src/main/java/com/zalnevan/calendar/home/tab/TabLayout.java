/*
 * Builds one equally wide tab view per TabItem inside a horizontal LinearLayout and tracks the
 * selected index. setTabEntities inflates the views and wires their clicks. A click or
 * setCurrentTabType changes selectedIndex and calls updateTabStyles, which recolors each tab's
 * text and switches its icon between the selected and normal resources. Tabs are matched to
 * entities by child index, so the children of tabContainer must stay in the same order as
 * tabEntities.
 */
package com.zalnevan.calendar.home.tab;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.calendar.tab.TabType;
import app.calendar.tab.item.TabItem;

import com.qb.ad.sdk.R;

import java.util.ArrayList;
import java.util.List;

public class TabLayout extends FrameLayout {

    /** TabLayout容器 */
    public LinearLayout tabContainer;

    /**
     * Entities in display order; entry i belongs to child i of tabContainer.
     */
    public List<TabItem> tabEntities = new ArrayList<>();

    /**
     * Not reset when the entities are replaced; an out-of-range value highlights no tab and makes
     * getCurrentTabEntity return null.
     */
    public int selectedIndex;

    public TabLayout(@NonNull Context context) {
        this(context, null, 0);
    }

    public TabLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TabLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Keeps onDraw enabled for this FrameLayout and lets children draw outside their own
        // bounds and the padding.
        setWillNotDraw(false);
        setClipChildren(false);
        setClipToPadding(false);

        tabContainer = new LinearLayout(context);
        tabContainer.setOrientation(LinearLayout.HORIZONTAL);
        FrameLayout.LayoutParams tabContainerParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        addView(tabContainer, tabContainerParams);
    }

    /**
     * Returns null rather than throwing for a negative or too-large index.
     */
    public final TabItem getTabEntity(int index) {
        if (index >= 0 && index < tabEntities.size()) {
            return tabEntities.get(index);
        }
        return null;
    }

    /**
     * The tab at currentSelectedIndex gets the first color and iconSelected; every other tab gets
     * the second color and iconNormal.
     */
    public final void updateTabStyles(int currentSelectedIndex) {
        for (int i = 0; i < tabEntities.size(); i++) {
            View tabView = tabContainer.getChildAt(i);
            final ImageView tabItemImage = tabView.findViewById(R.id.tab_item_image_view);
            final TextView tabItemText = tabView.findViewById(R.id.tab_item_text_view);

            if (tabItemText != null) {
                final int color = i == currentSelectedIndex ? Color.parseColor("#EE5735") : Color.parseColor("#9A8C86");
                tabItemText.setTextColor(color);
            }

            TabItem tabEntity = getTabEntity(i);
            if (tabItemImage != null && tabEntity != null) {
                final int iconResId = i == currentSelectedIndex ? tabEntity.iconSelected : tabEntity.iconNormal;
                tabItemImage.setImageResource(iconResId);
            }
        }
    }

    public TabItem getCurrentTabEntity() {
        return getTabEntity(selectedIndex);
    }

    /**
     * Selects the first entity whose type matches, without notifying the listener; with no match
     * the selection is left unchanged.
     */
    public void setCurrentTabType(TabType tabType) {
        for (int i = 0; i < tabEntities.size(); i++) {
            TabItem tabItem = tabEntities.get(i);
            if (tabItem.type == tabType) {
                selectedIndex = i;
                updateTabStyles(selectedIndex);
                break;
            }
        }
    }

    public void setOnTabSelectListener(OnTabSelectListener listener) {
        this.tabSelectListener = listener;
    }

    public void setTabEntities(List<TabItem> entities) {
        // A null or empty list is ignored and the current tabs are kept.
        if (entities != null && entities.size() > 0) {
            tabEntities.clear();
            tabEntities.addAll(entities);

            tabContainer.removeAllViews();
            for (int i = 0; i < tabEntities.size(); i++) {
                View tabView = View.inflate(getContext(), R.layout.tab_item_view, null);
                TabItem tabEntity = tabEntities.get(i);
                ImageView tabItemImage = tabView.findViewById(R.id.tab_item_image_view);
                TextView tabItemText = tabView.findViewById(R.id.tab_item_text_view);
                if (tabItemText != null && tabItemImage != null && tabEntity != null) {
                    tabItemText.setText(tabEntity.tabName);
                    tabItemImage.setImageResource(tabEntity.iconNormal);
                }
                tabView.setOnClickListener(v -> {
                    // The position is read at click time from the view's place in the container,
                    // not captured from i.
                    int position = tabContainer.indexOfChild(v);
                    if (selectedIndex != position) {
                        selectedIndex = position;
                        // The listener runs before updateTabStyles, so it sees the new
                        // selectedIndex while the old styling is still shown.
                        if (tabSelectListener != null) {
                            tabSelectListener.onTabSelected(getTabEntity(position));
                        }
                        updateTabStyles(selectedIndex);
                    } else {
                        if (tabSelectListener != null) {
                            tabSelectListener.onTabReselected(getTabEntity(position));
                        }
                    }
                });
                // Zero width with weight 1 splits the container width equally, so four tabs each
                // get a quarter.
                LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
                itemParams.weight = 1;
                itemParams.gravity = Gravity.CENTER;
                tabContainer.addView(tabView, i, itemParams);
            }

            // Applies the selection styling to the new views, which were all given their normal
            // icons.
            updateTabStyles(selectedIndex);
        }
    }

    public interface OnTabSelectListener {
        void onTabSelected(TabItem tabEntity);

        void onTabReselected(TabItem tabEntity);
    }

    public OnTabSelectListener tabSelectListener;
}
