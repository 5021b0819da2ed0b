/*
 * A dialog fragment that offers subscription packages from Play Billing, with watching a rewarded
 * video as the alternative. onCreate creates the BillingManager, and onCreateView wires the
 * buttons and starts queryProducts. When billing is ready, product details are queried once. The
 * results are turned into Items in the order of BillingManager.SUBSCRIPTION_PRODUCT_IDS, which
 * fill the list the adapter shows. The pay button buys the selected Item, and the video button
 * runs one of two ad flows chosen by config. onDismiss sets a shared flag that later billing
 * callbacks check, so nothing touches the view after it closes.
 */
package com.pay.ad.manager.dialog;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.ProductDetails;
import com.pay.ad.manager.AdPayManager;
import com.pay.ad.manager.R;
import com.pay.ad.manager.ad.AdManagerInsertPage;
import com.pay.ad.manager.ad.AdManagerVideo;
import com.pay.ad.manager.ad.BuyListener;
import com.welnovo.beautymaster.ui.base.BaseDelegate;
import com.welnovo.beautymaster.ui.base.BaseListAdapter;
import com.welnovo.beautymaster.ui.base.BaseViewHolder;
import com.pay.ad.manager.manager.BillingManager;
import com.pay.ad.manager.util.NetUtil;
import com.pay.ad.manager.util.ThreadUtil;
import com.pay.ad.manager.util.ToastUtil;
import com.pay.ad.manager.util.ViewUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the package list, billing connection and ad flows for one dialog instance; the Activity
 * passed to the constructor is used for network checks, ad loading and progress dialogs instead of
 * getActivity().
 */
public class PackageDialog extends BaseDialogFragment {
    private View rootView;
    /**
     * Backing list shared by reference with the adapter, so adding items here and calling
     * notifyDataSetChanged is how the list gets refreshed.
     */
    private ArrayList<Item> items = new ArrayList<>();
    private BillingManager billingManager = null;
    /**
     * Set once billing reports ready or details arrive, so a repeated onBillingReady does not
     * query product details a second time.
     */
    private boolean productsLoaded = false;
    private ContentLoadingProgressBar loadingBar = null;
    /**
     * Set only in onDismiss; billing callbacks check it so they do not touch views or query after
     * the dialog is gone.
     */
    private boolean dismissed = false;
    private Activity activity = null;
    /**
     * Copied from the config's videoEnabled flag in the constructor.
     */
    public boolean videoAdEnabled = true;

    /**
     * One package tile; selected is changed by onItemClick and by the default choice made when
     * details load.
     */
    public static class Item {
        public String name;

        public int backgroundRes = 0;
        public int pressedBackgroundRes = 0;
        public String period;
        public String price;
        /**
         * At most one item is true after a click, because onItemClick rewrites the flag on every
         * item.
         */
        public boolean selected;
        public ProductDetails productDetails;


        public Item(String name, String period, String price, int backgroundRes, int pressedBackgroundRes, ProductDetails productDetails) {
            this.price = price;
            this.name = name;
            this.period = period;
            this.backgroundRes = backgroundRes;
            this.pressedBackgroundRes = pressedBackgroundRes;
            this.productDetails = productDetails;
        }
    }


    /**
     * Adapter over items using item_package; it binds texts and backgrounds and gives
     * single-choice selection.
     */
    BaseListAdapter adapter = new BaseListAdapter<PackageDialog.Item>(items, new BaseDelegate<PackageDialog.Item>() {
        @Override
        public void bindItem(int viewType, @NonNull BaseViewHolder holder, PackageDialog.Item item, int index) {
            holder.itemView.setBackgroundResource(item.backgroundRes);
            String price = item.price;
            try {
                // Puts the amount on its own line after the currency part unless the name contains
                // FreeUse; for example, "USD$4.99" shows as "USD$" above "4.99". A null name or
                // price throws here, is caught, and the text stays as it was.
                if (!item.name.contains("FreeUse")) {
                    price = price.replace("$", "$\n");
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // The background set by this choice wins over the one set at the top of the method.
            if (item.selected) {
                holder.itemView.setBackgroundResource(item.pressedBackgroundRes);
            } else {
                holder.itemView.setBackgroundResource(item.backgroundRes);
            }
            holder.setText(R.id.item_buy_title, item.name);
            holder.setText(R.id.item_buy_time, item.period);
            holder.setText(R.id.tv_price, price);
        }

        @Override
        public void onItemClick(View view, PackageDialog.Item item, int position) {
            // Radio-style selection: only the tapped position stays selected, and every row is
            // rebound to show its new background.
            for (int i = 0; i < adapter.getItemCount(); i++) {
                items.get(i).selected = position == i;
            }
            adapter.notifyDataSetChanged();
        }
    }, R.layout.item_package);
    private BuyListener buyListener;
    private boolean payEnabled;

    /**
     * payEnabled is forced to false when there is no network at construction time; this later
     * decides whether a failed load hides the pay controls or closes the dialog.
     */
    public PackageDialog(Activity activity, BuyListener buyListener, boolean payEnabled) {
        this.activity = activity;
        this.buyListener = buyListener;
        this.payEnabled = payEnabled;
        if (!NetUtil.isNetworkConnected(activity)) {
            this.payEnabled = false;
        }
        videoAdEnabled = AdPayManager.getInstance().getConfig().videoEnabled;
    }

    /**
     * Needs loadingBar and billingManager set first: onCreate creates the manager and onCreateView
     * assigns the bar before calling this.
     */
    private void queryProducts() {
        loadingBar.show();
        billingManager.init(getActivity(), new BillingManager.BillingManagerListener() {
            @Override
            public void onBillingReady() {
                // Billing may become ready after the dialog closed; in that case nothing is
                // queried.
                if (dismissed) {
                    return;
                }
                if (productsLoaded) return;
                productsLoaded = true;
                billingManager.queryProductDetails();
            }

            @Override
            public void onPurchaseSuccess() {
                // Billing callbacks may come on another thread, so the listener is notified and
                // the dialog dismissed on the main thread.
                ThreadUtil.runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            buyListener.onBuyStarted();
                            dismissAllowingStateLoss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            @Override
            public void onProductDetailsLoaded(List<ProductDetails> productDetailsList) {
                // Switches to the main thread because it changes views and the adapter's list.
                ThreadUtil.runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Details arriving after dismissal are dropped, since the views may be
                            // gone.
                            if (dismissed) return;
                            productsLoaded = true;
                            loadingBar.hide();
                            loadingBar.setVisibility(View.GONE);
                            // Hides the bar again after 2000 ms; the null check matters because
                            // onDismiss sets loadingBar to null.
                            ThreadUtil.postDelayedOnMain(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        if (loadingBar != null) {
                                            loadingBar.hide();
                                            loadingBar.setVisibility(View.GONE);
                                        }
                                    } catch (Exception e) {

                                    }
                                }
                            }, 2000l);


                            // With no products, the toast tells apart a store connection failure
                            // from no network. If pay is enabled, only the pay button and vip view
                            // are hidden and the dialog stays for the video option; otherwise the
                            // dialog closes.
                            if (productDetailsList == null || productDetailsList.size() <= 0) {
                                if (NetUtil.isNetworkConnected(activity)) {
                                    ToastUtil.showToastById(R.string.connect_to_gp_fail);
                                } else {
                                    ToastUtil.showToastById(R.string.no_network);
                                }
                                if (payEnabled) {
                                    rootView.findViewById(R.id.bg_btn_pay).setVisibility(View.GONE);
                                    rootView.findViewById(R.id.vip).setVisibility(View.GONE);
                                } else {
                                    try {
                                        dismissAllowingStateLoss();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            } else {
                                // Order the loaded products as listed in SUBSCRIPTION_PRODUCT_IDS
                                int maxCount = BillingManager.SUBSCRIPTION_PRODUCT_IDS.length;
                                // Slot j holds the product whose id equals
                                // SUBSCRIPTION_PRODUCT_IDS[j]. Products whose id is not in that
                                // array are dropped, and if an id repeats, the later product
                                // overwrites the earlier one.
                                ProductDetails[] finalProductDetails = new ProductDetails[maxCount];
                                for (int i = 0; i < productDetailsList.size(); i++) {
                                    ProductDetails productDetails = productDetailsList.get(i);
                                    String productId = productDetails.getProductId();
                                    for (int j = 0; j < BillingManager.SUBSCRIPTION_PRODUCT_IDS.length; j++) {
                                        if (BillingManager.SUBSCRIPTION_PRODUCT_IDS[j].equals(productId)) {
                                            finalProductDetails[j] = productDetails;
                                            break;
                                        }
                                    }
                                }

                                // Builds one Item per filled slot in id order. An exception for
                                // one product, such as no offers or an empty phase list, skips
                                // only that product.
                                for (int i = 0; i < maxCount; i++) {
                                    try {
                                        ProductDetails productDetails = finalProductDetails[i];
                                        if (productDetails == null) continue;
                                        List<ProductDetails.SubscriptionOfferDetails> offerDetailsList = productDetails.getSubscriptionOfferDetails();
                                        // Uses only the first offer and its first pricing phase
                                        // for the shown price.
                                        ProductDetails.SubscriptionOfferDetails offerDetails = offerDetailsList.get(0);
                                        ProductDetails.PricingPhase pricingPhase = offerDetails.getPricingPhases().getPricingPhaseList().get(0);


                                        // Price text is currency code, "$", then micros divided by
                                        // one million as a double; for example, USD with 4990000
                                        // micros gives "USD$4.99", and 1000000 micros gives
                                        // "USD$1.0".
                                        String price = pricingPhase.getPriceCurrencyCode() + "$" + (pricingPhase.getPriceAmountMicros()) * 1.0 / 1000000;
                                        // Splits the product name after "Preminum " into title and
                                        // period, so "Preminum Monthly" gives name "Preminum" and
                                        // period "Monthly". A name without that word has no second
                                        // part, so index 1 throws and the product is skipped.
                                        String nameAndPeriod = productDetails.getName().replace("Preminum ", "Preminum\n");
                                        String name = nameAndPeriod.split("\n")[0];
                                        String period = nameAndPeriod.split("\n")[1];
                                        // Backgrounds cycle by slot index, so slots 0, 1, 2, 3 get
                                        // styles 1, 3, 2, 1; the pressed array has the same length
                                        // and order.
                                        int backgroundRes = packageBackgrounds[i % packageBackgrounds.length];
                                        int pressedBackgroundRes = packageBackgroundsPressed[i % packageBackgrounds.length];
                                        Item item = new Item(name, period, price, backgroundRes, pressedBackgroundRes, productDetails);
                                        // Preselects the second-to-last id slot. If that product
                                        // is missing or skipped, nothing is selected and the pay
                                        // button does nothing until the user taps an item.
                                        if (i == maxCount - 2) {
                                            item.selected = true;
                                        }
                                        items.add(item);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                adapter.notifyDataSetChanged();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    /**
     * Index order matches slot order in the product list; both arrays must stay the same length
     * because the pressed lookup uses this array's length.
     */
    private static int[] packageBackgrounds = new int[]{R.mipmap.bg_package1, R.mipmap.bg_package3, R.mipmap.bg_package2};
    private static int[] packageBackgroundsPressed = new int[]{R.mipmap.bg_package1_pressed, R.mipmap.bg_package3_pressed, R.mipmap.bg_package2_pressed};


    /**
     * Short ad flow: polls up to 8 times, one second apart, for a ready video. The progress dialog
     * appears only when a load had to be started.
     */
    private void showVideoAdQuick() {
        final ProgressDialog progressDialog = new ProgressDialog(activity, 0);
        if (!AdManagerVideo.getInstance().isAdReady()) {
            AdManagerVideo.getInstance().loadAd(activity);
            progressDialog.show();
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Loading AD...");
        }
        ThreadUtil.executeInBackground(new Runnable() {
            @Override
            public void run() {
                // Poll once a second until the video ad is ready
                for (int i = 0; i < 8; i++) {
                    if (AdManagerVideo.getInstance().isAdReady()) {
                        ThreadUtil.runOnMain(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    progressDialog.dismiss();
                                } catch (Throwable e) {
                                }
                                try {
                                    AdManagerVideo.getInstance().showAd(activity, new AdPayManager.ShowListener() {
                                        @Override
                                        public void onRewardEarned() {
                                            try {
                                                ThreadUtil.postDelayedOnMain(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        AdManagerInsertPage.getInstance().show(activity, false);
                                                    }
                                                }, 1000L);
                                                dismissAllowingStateLoss();
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }

                                        @Override
                                        public void onShowFailed() {
                                        }
                                    });
                                } catch (Throwable e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        // A ready ad never reaches the timeout path after the loop.
                        return;
                    }
                    try {
                        Thread.sleep(1000L);
                    } catch (Exception e) {
                    }
                }
                // Timeout path, about 8 seconds after the start. If pay is enabled, free use is
                // turned back on, the dialog closes and the listener gets onBuyCancelled; if pay
                // is disabled, the dialog stays open with a toast.
                if (!AdManagerVideo.getInstance().isAdReady()) {
                    AdManagerVideo.getInstance().setFreeUseActive(false);
                    try {
                        progressDialog.dismiss();
                    } catch (Throwable e) {
                    }
                    if (payEnabled) {
                        try {
                            dismissAllowingStateLoss();
                        } catch (Throwable e) {
                        }
                        AdManagerVideo.getInstance().setFreeUseActive(true);
                        if (buyListener != null) {
                            buyListener.onBuyCancelled();
                        }
                    } else {
                        ToastUtil.showToast("Loading AD Failed...");
                    }
                }
            }
        });
    }

    /**
     * Chooses the long video flow when free-with-ads is enabled in config, otherwise the short
     * one; the pay button also falls back here for an item without product details.
     */
    private void watchVideo() {
        if (AdPayManager.getInstance().getConfig().freeWithAdsEnabled) {
            showVideoAdLong();
        } else {
            showVideoAdQuick();
        }
    }

    private void onWatchVideoClick(View view) {
        watchVideo();
    }


    /**
     * Tries to show an interstitial up to three times: at once, after 3 s and after 6 s. Each
     * success closes the progress and the dialog and reports onBuyFinished(true). The third
     * attempt reports its result whether or not it showed.
     */
    private void showInsertAd() {
        final ProgressDialog progressDialog = new ProgressDialog(activity, 0);
        if (!AdManagerInsertPage.getInstance().isReady()) {
            AdManagerInsertPage.getInstance().loadAd(activity);
            progressDialog.show();
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Starting...");
        }
        boolean show = AdManagerInsertPage.getInstance().show(activity, true);
        if (show) {
            try {
                progressDialog.dismiss();
            } catch (Throwable e) {
            }
            try {
                dismissAllowingStateLoss();
            } catch (Throwable e) {
            }
            buyListener.onBuyFinished(true);
        } else {
            ThreadUtil.postDelayedOnMain(new Runnable() {
                @Override
                public void run() {
                    boolean show = AdManagerInsertPage.getInstance().show(activity, true);
                    if (show) {
                        try {
                            progressDialog.dismiss();
                        } catch (Throwable e) {
                        }
                        try {
                            dismissAllowingStateLoss();
                        } catch (Throwable e) {
                        }
                        buyListener.onBuyFinished(true);
                    } else {
                        ThreadUtil.postDelayedOnMain(new Runnable() {
                            @Override
                            public void run() {
                                boolean show = AdManagerInsertPage.getInstance().show(activity, true);
                                try {
                                    progressDialog.dismiss();
                                } catch (Throwable e) {
                                }
                                try {
                                    dismissAllowingStateLoss();
                                } catch (Throwable e) {
                                }
                                buyListener.onBuyFinished(show);
                            }
                        }, 3000L);
                    }
                }
            }, 3000L);
        }
    }

    /**
     * Long ad flow: polls up to 20 times, one second apart, and always ends in
     * buyListener.onBuyFinished, true only when a reward is earned.
     */
    private void showVideoAdLong() {
        final ProgressDialog progressDialog = new ProgressDialog(activity, 0);
        if (!AdManagerVideo.getInstance().isAdReady()) {
            AdManagerVideo.getInstance().loadAd(activity);
            progressDialog.show();
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Loading AD...");
        }
        ThreadUtil.executeInBackground(new Runnable() {
            @Override
            public void run() {
                // Poll once a second until the video ad is ready
                for (int i = 0; i < 20; i++) {
                    if (AdManagerVideo.getInstance().isAdReady()) {
                        ThreadUtil.runOnMain(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    progressDialog.dismiss();
                                } catch (Throwable e) {
                                }
                                try {
                                    AdManagerVideo.getInstance().showAd(activity, new AdPayManager.ShowListener() {
                                        @Override
                                        public void onRewardEarned() {
                                            try {
                                                ThreadUtil.postDelayedOnMain(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        AdManagerInsertPage.getInstance().show(activity, false);
                                                    }
                                                }, 1000L);
                                                dismissAllowingStateLoss();
                                                buyListener.onBuyFinished(true);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }

                                        @Override
                                        public void onShowFailed() {
                                            ThreadUtil.postDelayedOnMain(new Runnable() {
                                                @Override
                                                public void run() {
                                                    AdManagerInsertPage.getInstance().show(activity, false);
                                                }
                                            }, 1000L);
                                            buyListener.onBuyFinished(false);
                                        }
                                    });
                                } catch (Throwable e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        return;
                    }
                    try {
                        Thread.sleep(1000L);
                    } catch (Exception e) {
                    }
                }
                // Timeout after about 20 seconds: closes everything, posts the interstitial at
                // once and reports failure one second later, so the listener hears of it after the
                // ad was requested.
                if (!AdManagerVideo.getInstance().isAdReady()) {
                    try {
                        progressDialog.dismiss();
                    } catch (Throwable e) {
                    }
                    try {
                        dismissAllowingStateLoss();
                    } catch (Throwable e) {
                    }
                    ThreadUtil.postDelayedOnMain(new Runnable() {
                        @Override
                        public void run() {
                            AdManagerInsertPage.getInstance().show(activity, false);
                        }
                    }, 0);
                    ThreadUtil.postDelayedOnMain(new Runnable() {
                        @Override
                        public void run() {
                            buyListener.onBuyFinished(false);
                        }
                    }, 1000l);
                }
            }
        });
    }


    @Override
    protected View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container) {
        View view = inflater.inflate(R.layout.dialog_pay, container, false);
        rootView = view;
        RecyclerView listView = view.findViewById(R.id.listview);
        listView.setAdapter(adapter);

        // Dividers are added only while the fragment has a context.
        if (getContext() != null) {
            ViewUtil.addHorizontalDivider(listView, R.drawable.shape_recycler_line_16);
            ViewUtil.addVerticalDivider(listView, R.drawable.shape_recycler_line_16);
        }

        View close = view.findViewById(R.id.btn_close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing by the button reports onBuyFailed, unlike the billing and ad paths.
                PackageDialog.this.dismissAllowingStateLoss();
                if (buyListener != null) {
                    buyListener.onBuyFailed();
                }
            }
        });

        AppCompatButton watchVideo = view.findViewById(R.id.bg_btn_watch_video);
        // In free-with-ads mode the button label changes and the txt_free_invalid view is hidden.
        if (AdPayManager.getInstance().getConfig().freeWithAdsEnabled) {
            watchVideo.setText(getString(R.string.free_with_ads));
            view.findViewById(R.id.txt_free_invalid).setVisibility(View.GONE);
        } else {
            watchVideo.setText(getString(R.string.watch_video));
        }
        // The video button and its icon follow videoEnabled in the config together.
        watchVideo.setVisibility(AdPayManager.getInstance().getConfig().videoEnabled ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.bg_btn_watch_video_icon).setVisibility(AdPayManager.getInstance().getConfig().videoEnabled ? View.VISIBLE : View.GONE);
        watchVideo.setOnClickListener(this::onWatchVideoClick);
        view.findViewById(R.id.bg_btn_pay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Item selectItem = null;
                    // Takes the first selected item. No selection means nothing happens, and an
                    // item without product details starts the video flow instead of billing.
                    for (Item i : items) {
                        if (i.selected) {
                            selectItem = i;
                            break;
                        }
                    }
                    if (selectItem == null) {
                        return;
                    }
                    if (selectItem.productDetails == null) {
                        watchVideo();
                        return;
                    }
                    billingManager.launchPurchaseFlow(selectItem.productDetails);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Must be assigned before queryProducts, which calls show on it at once.
        loadingBar = view.findViewById(R.id.pay_progress);
        queryProducts();


        return view;

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.AlertDialogStyle);
        // Created here, before onCreateView runs queryProducts, and disconnected in onDismiss.
        billingManager = new BillingManager();
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        try {
            // Set first, so billing callbacks already on their way see the flag and skip their
            // work.
            dismissed = true;
            billingManager.disconnect();
            if (loadingBar != null) {
                loadingBar.hide();
                // Cleared so the delayed hide posted after loading does nothing after dismissal.
                loadingBar = null;
            }
            super.onDismiss(dialog);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
