/*
 * Shows a list of ScriptEntity rows in a RecyclerView. Each row has a title, a domain, an on/off
 * switch drawable and a shortened preview of the script text. Tapping the switch flips the
 * entity's state in memory, saves it through PageDao and redraws the switch. Taps on the row and
 * on its action area go to two separate listeners, which must be set before the first tap.
 * updateScripts swaps in a new list and rebinds every row.
 */
package com.cy.browser.adapter;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cy.browser.BrowserApplication;
import com.cy.browser.R;
import com.cy.browser.db.DatabaseHelper;
import com.cy.browser.db.PageDao;
import com.cy.browser.entity.ScriptEntity;
import com.tormetra.publiccode.util.ViewUtils;

import java.util.List;

public class ScriptListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Held by reference rather than copied, so changes the caller makes to this list show up on
     * the next bind.
     */
    private List<ScriptEntity> scripts;

    private Context context;

    private ScriptItemClickListener itemClickListener;

    private ScriptEntityClickListener entityClickListener;

    /**
     * Created only when DatabaseHelper returns a non-null database, otherwise it stays null.
     */
    private PageDao scriptDao;

    public ScriptListAdapter(Context context, List<ScriptEntity> scripts) {
        this.context = context;
        this.scripts = scripts;
        SQLiteDatabase database = DatabaseHelper.getInstance().getDatabase();

        if (database != null) {
            scriptDao = new PageDao(database, BrowserApplication.getInstance());
        }
    }

    @Override
    public int getItemCount() {
        return scripts.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final ScriptViewHolder viewHolder = (ScriptViewHolder) holder;
        // Only switchtype 1 counts as enabled for display. A value of 2, or any other value, shows
        // the closed drawable.
        boolean enabled = scripts.get(position).getSwitchtype() == 1;

        viewHolder.titleView.setText(scripts.get(position).getTitle());
        viewHolder.domainView.setText(scripts.get(position).getDomain());
        viewHolder.switchView.setBackgroundResource(enabled ? R.drawable.switch_open_bg : R.drawable.switch_closed_bg);

        // Captured as a final local so the posted runnable can read it. A null script text would
        // throw at length() inside the runnable.
        final String jsHtml = scripts.get(position).getJshtml();
        // The preview text is set in a runnable posted to the view's message queue, so it lands on
        // the UI thread after this bind returns, followed by ViewUtils.onTextUpdated.
        viewHolder.contentView.post(new Runnable() {
            @Override
            public void run() {
                // 只显示脚本的前100个字符
                viewHolder.contentView.setText(jsHtml.length() > 100 ? jsHtml.substring(0, 100) : jsHtml);
                ViewUtils.onTextUpdated();
            }
        });

        viewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports the position captured when this row was bound, not a position looked up
                // at click time.
                itemClickListener.onItemClick(v, position);
            }
        });

        viewHolder.switchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row's own script is toggled, and the entity keeps the new state for the next
                // bind.
                ScriptEntity script = scripts.get(position);
                // Takes the inverse of the stored state. For example, 1 gives false and stores 2,
                // while 2 gives true and stores 1.
                boolean enabled = script.getSwitchtype() != 1;
                script.setSwitchtype(enabled ? 1 : 2);
                // Saves the same 1 or 2 value by the script's id, so the database and the
                // in-memory entity agree.
                scriptDao.updateStatus(enabled ? 1 : 2, script.getId());
                viewHolder.switchView.setBackgroundResource(enabled ? R.drawable.switch_open_bg : R.drawable.switch_closed_bg);
            }
        });

        viewHolder.actionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ScriptEntity script = scripts.get(position);
                // This listener gets the entity itself, while the row listener gets only a
                // position.
                entityClickListener.onEntityClick(v, script);
            }
        });
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates against the parent so the RecyclerView's layout params apply, but leaves
        // attaching to the RecyclerView.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_item_extension, parent, false);
        return new ScriptViewHolder(view);
    }

    /**
     * Looks up the six row views once per holder so binds only set text, drawables and listeners.
     */
    public class ScriptViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout actionLayout;
        TextView titleView;
        TextView domainView;
        ImageView switchView;
        TextView contentView;
        LinearLayout itemLayout;

        public ScriptViewHolder(@NonNull View itemView) {
            super(itemView);
            actionLayout = itemView.findViewById(R.id.layout_item_extension_action_layout);
            titleView = itemView.findViewById(R.id.layout_item_extension_title);
            domainView = itemView.findViewById(R.id.layout_item_extension_domain);
            switchView = itemView.findViewById(R.id.layout_item_extension_switch);
            contentView = itemView.findViewById(R.id.layout_item_extension_content);
            itemLayout = itemView.findViewById(R.id.layout_item_extension_layout);
        }
    }


    public void setOnItemClickListener(ScriptItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void updateScripts(List<ScriptEntity> scripts) {
        this.scripts = scripts;
        // Rebinds every visible row, because the adapter cannot tell which items changed.
        notifyDataSetChanged();
    }

    public void setOnEntityClickListener(ScriptEntityClickListener entityClickListener) {
        this.entityClickListener = entityClickListener;
    }

    /**
     * Used by the action area of a row and receives the bound ScriptEntity.
     */
    public interface ScriptEntityClickListener {
        void onEntityClick(View view, ScriptEntity script);
    }

    /**
     * Used by the row layout and receives the adapter position.
     */
    public interface ScriptItemClickListener {
        void onItemClick(View view, int position);
    }
}
