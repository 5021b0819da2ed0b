/*
 * Settings screen: a list of four entries (contact, update check, policy, about) plus a share
 * button. Each entry is an Item pairing an icon and a title resource; the adapter binds them into
 * item_setting rows and routes clicks by title id to an activity or a dialog. The share button
 * sends a text with the app's share link through the system chooser.
 */
package com.welnovo.beautymaster.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welnovo.beautymaster.R;
import com.welnovo.beautymaster.activity.ContactUsActivity;
import com.welnovo.beautymaster.activity.CustomActivity;
import com.welnovo.beautymaster.activity.PolicyActivity;
import com.welnovo.beautymaster.dialog.AboutDialog;
import com.welnovo.beautymaster.dialog.UpdateDialog;
import com.welnovo.beautymaster.ui.base.BaseDelegate;
import com.welnovo.beautymaster.ui.base.BaseListAdapter;
import com.welnovo.beautymaster.ui.base.BaseViewHolder;
import com.welnovo.beautymaster.util.AppUtil;

import java.util.ArrayList;

public class SettingsFragment extends BaseFragment {

    /**
     * Static, so it is filled once per class load and shared by every instance; the static block
     * below fixes the row order.
     */
    private static ArrayList<Item> ITEMS = new ArrayList<>();

    static {
        ITEMS.add(new Item(R.mipmap.icon_person, R.string.setting_item_contact));
        ITEMS.add(new Item(R.mipmap.icon_update, R.string.setting_item_update));
        ITEMS.add(new Item(R.mipmap.icon_policy, R.string.setting_item_policy));
        ITEMS.add(new Item(R.mipmap.about, R.string.setting_item_about));
    }

    private RecyclerView recyclerView;
    /**
     * Built as a field initializer, so the adapter exists before onCreateView attaches it to the
     * list.
     */
    BaseListAdapter adapter = new BaseListAdapter(ITEMS, new BaseDelegate() {
        @Override
        public void bindItem(int itemViewType, @NonNull BaseViewHolder baseViewHolder, Object data, int dataIndex) {
            // Reads the row from ITEMS by index rather than from data; this works because the
            // adapter was given the same list.
            Item item = ITEMS.get(dataIndex);
            baseViewHolder.setImageResource(R.id.icon, item.iconRes);
            baseViewHolder.setTextRes(R.id.text, item.titleRes);
        }

        @Override
        public void onItemClick(@NonNull View currentView, Object data, int dataIndex) {
            Item item = (Item) adapter.getItem(dataIndex);
            // The title resource doubles as the entry key, so two items with the same title would
            // act alike and an unmatched title does nothing.
            switch (item.titleRes){
                case R.string.setting_item_contact:
                    getAttachedActivity().startActivity(new Intent(getContext(), ContactUsActivity.class));
                    break;
                case R.string.setting_item_update:
                    // Shown through the child fragment manager so the dialog belongs to this
                    // fragment, under its tag.
                    new UpdateDialog().show(getChildFragmentManager(), "UpdateDialog");
                    break;
                case R.string.setting_item_agreement:
                    {
                        Intent intent = new Intent(getContext(), PolicyActivity.class);
                        // PolicyActivity receives the title id under CustomActivity's title extra
                        // key.
                        intent.putExtra(CustomActivity.EXTRA_TITLE_ID, R.string.setting_item_agreement);
                        getAttachedActivity().startActivity(intent);
                    }
                    break;
                case R.string.setting_item_policy:
                    {
                        Intent intent = new Intent(getContext(), PolicyActivity.class);
                        intent.putExtra(CustomActivity.EXTRA_TITLE_ID, R.string.setting_item_policy);
                        getAttachedActivity().startActivity(intent);
                    }
                    break;
                case R.string.setting_item_about:
                    new AboutDialog().show(getChildFragmentManager(), "About");
                    break;
            }
        }
    }, R.layout.item_setting);

    public SettingsFragment() {
        super();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setting, container, false);
        recyclerView = view.findViewById(R.id.lv_setting);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        // The adapter is a field, so a recreated view reattaches the same adapter instance.
        recyclerView.setAdapter(adapter);
        initShareButton(view);
        return view;
    }

    private void initShareButton(View view) {
        ImageView share = view.findViewById(R.id.app_share);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                // The share text is the formatted app_share_content string with the share link
                // filled in.
                sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.app_share_content, AppUtil.getAppShareLink()));
                // The chooser, titled "Share", lets the user pick the target app each time.
                Intent shareIntent = Intent.createChooser(sendIntent, "Share");
                getAttachedActivity().startActivity(shareIntent);
            }
        });
    }


    /**
     * A settings row: icon and title resource ids plus an optional label, which stays null with
     * the two-argument constructor.
     */
    public static class Item {

        public Item(int iconRes, int titleRes) {
            this.iconRes = iconRes;
            this.titleRes = titleRes;
        }

        public Item(int iconRes, int titleRes, String label) {
            this.iconRes = iconRes;
            this.titleRes = titleRes;
            this.label = label;
        }

        public int iconRes;
        public int titleRes;
        public String label;
    }
}
