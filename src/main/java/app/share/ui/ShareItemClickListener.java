/*
 * Handles a tap on a share list row. It takes the ShareRegistry.ShareItem at that position and
 * asks the result provider registered in ShareRegistry under the activity's mKey. Depending on the
 * result, it either hands the share off (finishing the activity and reporting Delegated), reports
 * NotInstalled, or builds a text or image share intent aimed at the item's package. That intent is
 * launched through the activity's resultLauncher, and Failed is reported if launching throws. mKey
 * must be set before any tap, or the handler throws.
 */
package app.share.ui;

import kotlin.jvm.functions.Function1;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;

import com.fenreto.lib.common.share.CommonShareActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import androidx.core.app.ShareCompat.IntentBuilder;

import kotlin.jvm.internal.Intrinsics;

import kotlin.collections.CollectionsKt;

public final class ShareItemClickListener implements AdapterView.OnItemClickListener {
    /**
     * Indexed directly by the adapter position, so its order must match the rows shown; each
     * element is cast to ShareRegistry.ShareItem.
     */
    public final ArrayList shareItemList;
    public final CommonShareActivity activity;

    @Override
    // android.widget.AdapterView.OnItemClickListener
    public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        ArrayList shareItems = this.shareItemList;
        CommonShareActivity activity = this.activity;
        int defaultValue = CommonShareActivity.DEFAULT_VALUE;
        Intrinsics.checkNotNullParameter(shareItems, "$shareItemList");
        Intrinsics.checkNotNullParameter(activity, "this$0");

        Object selected = shareItems.get(position);
        Intrinsics.checkNotNullExpressionValue(selected, "shareItemList[position]");
        ShareRegistry.ShareItem item = (ShareRegistry.ShareItem) selected;
        ShareRegistry shareRegistry = ShareRegistry.INSTANCE;
        String key = activity.mKey;
        if (key != null) {
            Intrinsics.checkNotNullParameter(key, "key");
            Intrinsics.checkNotNullParameter(item, "item");
            // With no provider for this key, or a provider returning null, the result falls back
            // to ShareResult(null, true): a native share using the activity's own message.
            Function1<ShareRegistry.ShareItem, ShareRegistry.ShareResult> provider = ShareRegistry.resultProviders.get(key);
            ShareRegistry.ShareResult shareResult = provider == null ? null : provider.invoke(item);
            if (shareResult == null) {
                shareResult = new ShareRegistry.ShareResult(null, true);
            }
            // A non-native result finishes the activity before reporting Delegated, so the share
            // screen is gone whatever the caller does next.
            if (!shareResult.nativeShare) {
                activity.finish();
                String key2 = activity.mKey;
                if (key2 != null) {
                    shareRegistry.report(key2, ShareRegistry.ShareStatus.Delegated.INSTANCE, item, true);
                    return;
                }
                Intrinsics.throwUninitializedPropertyAccessException("mKey");
                throw null;
            }
            Context applicationContext = activity.getApplicationContext();
            Intrinsics.checkNotNullExpressionValue(applicationContext, "applicationContext");
            String packageName = item.packageName;
            Intrinsics.checkNotNullParameter(applicationContext, "appContext");
            Intrinsics.checkNotNullParameter(packageName, "appPackageName");
            // Any failure while querying the package manager counts as "not installed"
            boolean installed = false;
            try {
                // A linear scan for an exact package name match; the first hit stops the loop.
                List<PackageInfo> installedPackages = applicationContext.getPackageManager().getInstalledPackages(0);
                Intrinsics.checkNotNullExpressionValue(installedPackages, "appContext.packageManager.getInstalledPackages(0)");
                Iterator<PackageInfo> iterator = installedPackages.iterator();
                while (iterator.hasNext()) {
                    if (Intrinsics.areEqual(iterator.next().packageName, packageName)) {
                        installed = true;
                        break;
                    }
                }
            } catch (Throwable ignored) {
            }
            // Unlike the other outcomes, NotInstalled is reported with false and the activity is
            // not finished, so the list stays open.
            if (!installed) {
                String key3 = activity.mKey;
                if (key3 != null) {
                    shareRegistry.report(key3, ShareRegistry.ShareStatus.NotInstalled.INSTANCE, item, false);
                    return;
                }
                Intrinsics.throwUninitializedPropertyAccessException("mKey");
                throw null;
            }
            IntentBuilder builder = new IntentBuilder(activity);
            String text = shareResult.text;
            // Provider text wins; otherwise the activity's shareMessage is used.
            if (text == null) {
                text = activity.shareMessage;
            }
            builder.setText(text);
            builder.setType("text/plain");
            if (!activity.imageUris.isEmpty()) {
                // Three URIs on an item with multipleImages adds all three streams; three URIs
                // without it, or a single URI either way, adds only the first.
                if (activity.imageUris.size() > 1 && item.multipleImages) {
                    Iterator<? extends Uri> it = activity.imageUris.iterator();
                    while (it.hasNext()) {
                        builder.addStream(it.next());
                    }
                } else {
                    builder.addStream(CollectionsKt.first(activity.imageUris));
                }
                builder.setType("image/*");
            }
            // setPackage limits resolution to the item's app.
            Intent intent = builder.getIntent().setPackage(item.packageName).addFlags(67108864).addFlags(1);
            Intrinsics.checkNotNullExpressionValue(intent, "builder.intent\n         \u2026RANT_READ_URI_PERMISSION)");
            String activityName = item.className;
            // With a className, the intent targets that exact activity instead of letting the
            // package resolve one.
            if (activityName != null) {
                intent.setComponent(new ComponentName(item.packageName, activityName));
            }
            try {
                // Recorded before launching, so it stays set even if launch throws.
                activity.shareItem = item;
                activity.resultLauncher.launch(intent, null);
                return;
            } catch (Throwable th) {
                // A launch failure finishes the activity and reports Failed carrying the thrown
                // error.
                activity.finish();
                String key4 = activity.mKey;
                if (key4 != null) {
                    shareRegistry.report(key4, new ShareRegistry.ShareStatus.Failed(th), item, true);
                    return;
                }
                Intrinsics.throwUninitializedPropertyAccessException("mKey");
                throw null;
            }
        }
        // Reached only when mKey is null at tap time.
        Intrinsics.throwUninitializedPropertyAccessException("mKey");
        throw null;
    }

    public ShareItemClickListener(ArrayList shareItemList, CommonShareActivity activity) {
        this.shareItemList = shareItemList;
        this.activity = activity;
    }
}
