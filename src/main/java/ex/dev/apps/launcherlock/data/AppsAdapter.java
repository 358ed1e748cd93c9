/*
 * RecyclerView adapter that shows a list of resolved activities as icon-and-label items, using a
 * layout the caller chooses. The constructor keeps the list and the context's PackageManager.
 * onCreateViewHolder inflates viewLayout, and the ViewHolder looks up the container, icon and name
 * views. onBindViewHolder hides placeholder entries and fills the rest from the PackageManager,
 * using a fixed icon for activity names starting with http. A single click listener, set through
 * setOnItemClickListener, is shared by every item view and visible container.
 */
package ex.dev.apps.launcherlock.data;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ex.dev.apps.launcherlock.R;

import java.util.List;

public class AppsAdapter extends RecyclerView.Adapter<AppsAdapter.ViewHolder>
{
    private LayoutInflater layoutInflater = null;
    private List<ResolveInfo> appList = null;
    private PackageManager packageManager = null;
    private Context context;
    /**
     * Attached to item views when holders are created, so it must be set before the list is first
     * laid out; a later change reaches containers only when they are rebound.
     */
    private View.OnClickListener onItemClickListener;
    private int viewLayout;

    public AppsAdapter(Context context,int viewLayout,List<ResolveInfo> appList)
    {
        this.context = context;
        this.appList = appList;
        this.viewLayout = viewLayout;

        this.packageManager = context.getPackageManager();
    }

    public List<ResolveInfo> getAppList()
    {
        return appList;
    }

    /**
     * Replaces the list reference only; the caller must notify the adapter so RecyclerView
     * redraws.
     */
    public void setAppList(List<ResolveInfo> appList)
    {
        this.appList = appList;
    }


    public void setOnItemClickListener(View.OnClickListener onItemClickListener)
    {
        this.onItemClickListener = onItemClickListener;
    }


    class ViewHolder extends RecyclerView.ViewHolder
    {
        private ImageView appIcon;

        private TextView appName;

        private LinearLayout appContainer;

        public ViewHolder(View itemView)
        {
            super(itemView);

            appContainer = (LinearLayout) itemView.findViewById(R.id.app_container);

            appIcon = (ImageView)itemView.findViewById(R.id.app_icon);

            appName = (TextView)itemView.findViewById(R.id.app_name);

            // Storing the holder as the tag lets the shared click listener get the holder, and so
            // its position, back from the clicked view.
            itemView.setTag(this);

            itemView.setOnClickListener(onItemClickListener);
        }
    }

    @Override
    public AppsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        layoutInflater = LayoutInflater.from(parent.getContext());

        final View view = layoutInflater.inflate(viewLayout, parent, false);

        return new AppsAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(AppsAdapter.ViewHolder holder, int position)
    {
        ResolveInfo app = appList.get(position);

        // The container is made INVISIBLE rather than GONE, so the entry still takes its place in
        // the layout, and its listener is removed so it cannot be clicked. Holders are recycled,
        // so the else branch must restore both the visibility and the listener.
        if(app.activityInfo.packageName.equals("powerlauncher_fake")) //No existing component
        {
            holder.appContainer.setVisibility(View.INVISIBLE);
            holder.appContainer.setOnClickListener(null);
        }
        else
        {
            holder.appContainer.setVisibility(View.VISIBLE);
            holder.appContainer.setOnClickListener(onItemClickListener);

            // Activity names starting with http get a fixed drawable and show the package name as
            // their label, instead of loading icon and label from the PackageManager.
            if (app.activityInfo.name.startsWith("http"))
            {
                holder.appIcon.setImageResource(R.drawable.chrome);
                holder.appName.setText(app.activityInfo.packageName);
            }
            else
            {
                holder.appIcon.setImageDrawable(app.loadIcon(packageManager));
                holder.appName.setText(app.loadLabel(packageManager).toString());
            }
        }
    }

    @Override
    public int getItemCount()
    {
        return appList.size();
    }

    /**
     * The list is the same object the caller passed in, so it is only dropped, not cleared.
     */
    private void free()
    {
        if(appList!=null)
        {
            appList = null;
        }
        layoutInflater = null;
    }

    @Override
    protected void finalize() throws Throwable
    {
        this.free();
        super.finalize();
    }
}
