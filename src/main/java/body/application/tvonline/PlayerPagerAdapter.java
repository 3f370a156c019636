/*
 * Builds the pages of a ViewPager from an array of layout resources, one page per entry. Besides
 * inflating, it wires the menu and player pages into static fields of MainActivity: the menu's
 * list and layout, and for the player page a PlayerController bound to that page's PlayerView,
 * container and play/pause button. Direct children of chosen groups that carry a non-empty content
 * description get a shared long-click listener. Each page's layout itself serves as the key object
 * the pager tracks.
 */
package body.application.tvonline;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import body.application.tv.R;

import com.google.android.exoplayer2.ui.PlayerView;

class PlayerPagerAdapter extends PagerAdapter
{
    private final int[] layoutIds;
    private final Context context;

    PlayerPagerAdapter(Context context,int[] layoutIds)
    {
        this.context = context;
        this.layoutIds = layoutIds;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position)
    {
        ViewGroup layout = (ViewGroup)LayoutInflater.from(context).
                inflate(layoutIds[position],container,false);

        // The page kind is chosen by comparing resource ids, so only these two layouts get extra
        // wiring and any other id is just inflated.
        if(layoutIds[position]==R.layout.page_menu)
        {//Если страница меню
            MainActivity.recyclerView = layout.findViewById(R.id.recyclerView);

            // Walks a fixed child path in page_menu: first child, its second child, then the first
            // child twice; a change to that layout's nesting breaks these casts.
            setLongClickListeners((ViewGroup)((ViewGroup)((ViewGroup)((ViewGroup)layout.getChildAt(0)).getChildAt(1)).getChildAt(0)).getChildAt(0));

            MainActivity.background1Layout = layout;
        }
        else if(layoutIds[position] == R.layout.page_player)
        {
            // The player page's second and third children must be ViewGroups, since their children
            // receive the listeners.
            setLongClickListeners((ViewGroup)layout.getChildAt(1));
            setLongClickListeners((ViewGroup)layout.getChildAt(2));

            setupPlayerViews(layout);

            MainActivity.background2Layout = layout;
        }

        // Inflated with attachToRoot false and added here, so the container gets exactly one view
        // per page.
        container.addView(layout);
        return layout;
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setupPlayerViews(ViewGroup layout)
    {
        PlayerController player;
        // Below Jelly Bean no controller is made and MainActivity.player becomes null, so users of
        // that field must check it.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
        {
            MainActivity.videoView = layout.findViewById(R.id.playerView);
            MainActivity.videoView.setOnTouchListener(MainActivity.gestureController);
            MainActivity.videoView.setClickable(true);

            player = new PlayerController(context,(PlayerView)MainActivity.videoView);

            PlayerController.topBar = layout.findViewById(R.id.playerTop);
            PlayerController.bottomBar = layout.findViewById(R.id.playerBottom);
            // The controller exists before these are set; they must be assigned before playback
            // starts or fullscreen is toggled.
            player.playerContainer = layout.findViewById(R.id.frameLayout);
            player.playPauseButton = layout.findViewById(R.id.btnPlayPause);
        }
        else
            player = null;
        MainActivity.player = player;
    }

    private void setLongClickListeners(ViewGroup viewGroup)
    {
        // Only direct children are checked; views nested deeper inside a child get no listener.
        for(int i = 0;i<viewGroup.getChildCount();i++)
            if(viewGroup.getChildAt(i).getContentDescription()!=null &&
                    !viewGroup.getChildAt(i).getContentDescription().toString().equals(""))
                viewGroup.getChildAt(i).setOnLongClickListener(MessageDialog.longClickListener);
    }

    @Override
    public int getCount()
    {
        return layoutIds.length;
    }
    @Override
    public boolean isViewFromObject(View view, Object object)
    {return view==object;}
    @Override
    public void destroyItem(ViewGroup container, int position, Object obj)
    {container.removeView((View)obj);}
}
