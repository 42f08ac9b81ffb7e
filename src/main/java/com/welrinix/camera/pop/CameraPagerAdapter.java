/*
 * Builds the pages of the camera detail pager in code, one for each entry of the popup's cameras
 * list. A camera without remote data gets an empty FrameLayout. Otherwise the page is a ScrollView
 * holding a header (background image, gradient shade, icon with an optional pro badge, and a
 * title) above a detail panel with the summary and a vertical list of preview images. Sizes come
 * from the popup's dp fields, converted with DisplayUtils.dpToPx. Each page is added to the
 * container and returned as its own key, so isViewFromObject compares by equality and destroyItem
 * removes that same view.
 */
package com.welrinix.camera.pop;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.welrinix.camera.R;
import com.welrinix.camera.camera.RoliCameraEntitlement;
import com.welrinix.camera.camera.RoliCameraItem;
import com.welrinix.camera.network.model.camera.CameraGoods;
import com.welrinix.camera.network.model.camera.PreviewDiffImage;
import com.welrinix.camera.network.model.camera.PreviewImage;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.math.MathUtils;

import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Ref.FloatRef;
import kotlin.math.MathKt;
import kotlin.text.StringsKt;
import net.ralmero.DisplayUtils;

public final class CameraPagerAdapter extends PagerAdapter {
    /**
     * Gives access to the camera list, the activity and the dp sizes, and is handed to the touch
     * listeners built for each page.
     */
    public final CameraDetailPopup popup;

    public CameraPagerAdapter(CameraDetailPopup popup) {
        this.popup = popup;
    }

    @Override
    public final void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the page view that instantiateItem returned, so it can be removed
        // directly.
        container.removeView((View) object);
    }

    @Override
    public final int getCount() {
        // Reads the popup's list on every call; instantiateItem indexes into that same list, so
        // the two must agree.
        return this.popup.cameras.size();
    }

    @Override
    public final Object instantiateItem(ViewGroup container, int position) {
        FrameLayout page;
        // position must lie in 0..getCount()-1, and the element is cast to RoliCameraItem, so any
        // other element type fails here.
        RoliCameraItem item = (RoliCameraItem) this.popup.cameras.get(position);
        Activity activity = this.popup.activity;
        CameraGoods remoteCamera = item.getRemoteCamera();
        // Without remote data the page stays blank but is still added to the container, so the
        // pager keeps one page per camera.
        if (remoteCamera == null) {
            page = new FrameLayout(activity);
        } else {
            ScrollView scrollView = new ScrollView(activity);
            scrollView.setFillViewport(false);
            scrollView.setVerticalScrollBarEnabled(false);
            scrollView.setOverScrollMode(1);
            // Two new FloatRef boxes give the drag listener mutable float state that belongs to
            // this page only. The listener also gets the popup and this scroll view.
            FloatRef firstTouchRef = new FloatRef();
            FloatRef secondTouchRef = new FloatRef();
            scrollView.setOnTouchListener(new ScrollDragTouchListener(this.popup, firstTouchRef, secondTouchRef, scrollView));
            LinearLayout linearLayout = new LinearLayout(activity);
            // Header on top, detail panel below.
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            linearLayout.setBackgroundColor(Color.parseColor("#FF1A1A1A"));
            // Despite their names, previewHeightDp sets the icon's square size and previewWidthDp
            // sets its top margin below.
            int previewWidth = this.popup.previewWidthDp;
            int previewHeight = this.popup.previewHeightDp;
            CameraGoods cameraGoods = item.getRemoteCamera();
            FrameLayout header;
            if (cameraGoods == null) {
                header = new FrameLayout(activity);
            } else {
                header = new FrameLayout(activity);
                String background = cameraGoods.getBackground();
                // A blank background is turned into null so that the check below takes the
                // solid-fill path.
                if (background == null || StringsKt.isBlank(background)) {
                    background = null;
                }
                Context backgroundContext = header.getContext();
                ImageView backgroundImage = new ImageView(backgroundContext);
                backgroundImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                if (background != null && !StringsKt.isBlank(background)) {
                    Glide.with(backgroundImage).load(background).into(backgroundImage);
                } else {
                    backgroundImage.setBackgroundColor(Color.parseColor("#FF202020"));
                }
                // FrameLayout draws children in the order they are added: the background first,
                // then the shade over it, then the icon and title on top.
                header.addView(backgroundImage, new FrameLayout.LayoutParams(-1, -1));
                Context shadeContext = header.getContext();
                View shade = new View(shadeContext);
                // The shade fades from transparent to the same colour as the page background set
                // above, which blends the header into the panel.
                GradientDrawable shadeDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{Color.TRANSPARENT, Color.parseColor("#CC1A1A1A"), Color.parseColor("#FF1A1A1A")});
                shadeDrawable.setCornerRadius(0.0f);
                shade.setBackground(shadeDrawable);
                header.addView(shade, new FrameLayout.LayoutParams(-1, -1));
                ImageView iconImage = new ImageView(activity);
                iconImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                if (item.getIconUrl() != null && !StringsKt.isBlank(item.getIconUrl())) {
                    // The same drawable serves as placeholder and error image, and the loaded icon
                    // gets 8dp rounded corners.
                    Glide.with(iconImage).load(item.getIconUrl()).placeholder(R.drawable.roli_camera_album_thumb).error(R.drawable.roli_camera_album_thumb).apply(new RequestOptions().transform(new RoundedCorners(DisplayUtils.dpToPx(activity, 8)))).into(iconImage);
                } else {
                    // With no icon URL the image is cleared, and a 4dp rounded fill takes its
                    // place.
                    iconImage.setImageResource(0);
                    iconImage.setBackground(DisplayUtils.roundedBackground(Color.parseColor("#FF2A2A2A"), DisplayUtils.dpToPx(activity, 4)));
                }
                FrameLayout iconFrame = new FrameLayout(activity);
                iconFrame.addView(iconImage, new FrameLayout.LayoutParams(-1, -1));
                RoliCameraEntitlement roliCameraEntitlement = RoliCameraEntitlement.INSTANCE;
                // The 30dp badge is layered over the icon only when the entitlement check reports
                // the camera as VIP or paid.
                if (roliCameraEntitlement.isVipCamera(cameraGoods) || roliCameraEntitlement.isPayCamera(cameraGoods)) {
                    ImageView proBadge = new ImageView(activity);
                    proBadge.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    proBadge.setImageResource(R.mipmap.camera_detail_pro_icon);
                    Context badgeWidthContext = iconFrame.getContext();
                    int badgeWidth = DisplayUtils.dpToPx(badgeWidthContext, 30);
                    Context badgeHeightContext = iconFrame.getContext();
                    iconFrame.addView(proBadge, new FrameLayout.LayoutParams(badgeWidth, DisplayUtils.dpToPx(badgeHeightContext, 30), 8388661));
                }
                Context iconWidthContext = header.getContext();
                // The icon is previewHeightDp on each side and sits previewWidthDp below the
                // header top. Example: previewWidthDp 40 and previewHeightDp 100 give an icon
                // spanning 40dp to 140dp.
                int iconWidth = DisplayUtils.dpToPx(iconWidthContext, previewHeight);
                Context iconHeightContext = header.getContext();
                FrameLayout.LayoutParams iconParams = new FrameLayout.LayoutParams(iconWidth, DisplayUtils.dpToPx(iconHeightContext, previewHeight), 49);
                Context iconMarginContext = header.getContext();
                iconParams.topMargin = DisplayUtils.dpToPx(iconMarginContext, previewWidth);
                header.addView(iconFrame, iconParams);
                Context titleContext = header.getContext();
                TextView titleView = new TextView(titleContext);
                String name = cameraGoods.getName();
                // The title falls back to the item's label when the remote name is null or blank.
                if (name != null) {
                    if (StringsKt.isBlank(name)) {
                        name = null;
                    }
                    if (name == null) {
                        name = item.getLabel();
                    }
                } else {
                    name = item.getLabel();
                }
                titleView.setText(name);
                titleView.setIncludeFontPadding(false);
                titleView.setGravity(Gravity.CENTER);
                titleView.setMaxLines(1);
                DisplayUtils.setTextSizeSp(titleView, 28);
                Context titleColorContext = titleView.getContext();
                titleView.setTextColor(ContextCompat.getColor(titleColorContext, R.color.white));
                // If the bundled font cannot be loaded, a bold serif system font is used instead.
                Typeface typeface = ResourcesCompat.getFont(titleView.getContext(), R.font.arapey_extrabold);
                if (typeface == null) {
                    typeface = Typeface.create(Typeface.SERIF, 1);
                }
                titleView.setTypeface(typeface);
                titleView.setShadowLayer(3.0f, 0.0f, 2.0f, Color.parseColor("#AA000000"));
                Context titleHeightContext = header.getContext();
                // The title's height reuses the popup's buttonSizeDp.
                int titleHeight = DisplayUtils.dpToPx(titleHeightContext, this.popup.buttonSizeDp);
                FrameLayout.LayoutParams titleParams = new FrameLayout.LayoutParams(-1, titleHeight, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                Context titleMarginContext = header.getContext();
                // The title's top margin is the icon's margin plus its size, so the title starts
                // where the icon ends; with the example above, that is 140dp.
                titleParams.topMargin = DisplayUtils.dpToPx(titleMarginContext, previewWidth + previewHeight);
                header.addView(titleView, titleParams);
                Context headerHeightContext = header.getContext();
                // The header height comes from pageWidthDp, and the icon and title must fit within
                // it.
                int headerHeight = DisplayUtils.dpToPx(headerHeightContext, this.popup.pageWidthDp);
                header.setLayoutParams(new LinearLayout.LayoutParams(-1, headerHeight));
            }
            linearLayout.addView(header);
            LinearLayout detailPanel = new LinearLayout(activity);
            detailPanel.setOrientation(LinearLayout.VERTICAL);
            // The panel fades top to bottom between the two given colours, and only its top
            // corners are rounded, by gradientDrawableCorners.
            GradientDrawable panelDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{Color.parseColor("#FF272727"), Color.parseColor("#FFCFCFCF")});
            Context radiusContext = detailPanel.getContext();
            int cornerRadius = DisplayUtils.dpToPx(radiusContext, 10);
            gradientDrawableCorners(panelDrawable, cornerRadius);
            detailPanel.setBackground(panelDrawable);
            Context paddingLeftContext = detailPanel.getContext();
            int paddingLeft = DisplayUtils.dpToPx(paddingLeftContext, 14);
            Context paddingTopContext = detailPanel.getContext();
            int paddingTop = DisplayUtils.dpToPx(paddingTopContext, 18);
            Context paddingRightContext = detailPanel.getContext();
            int paddingRight = DisplayUtils.dpToPx(paddingRightContext, 14);
            Context paddingBottomContext = detailPanel.getContext();
            // The 120dp bottom padding leaves extra space below the last preview, beyond the 18dp
            // top and 14dp side padding.
            detailPanel.setPadding(paddingLeft, paddingTop, paddingRight, DisplayUtils.dpToPx(paddingBottomContext, 120));
            Context summaryContext = detailPanel.getContext();
            TextView summaryView = new TextView(summaryContext);
            // Falls back from the summary to the tips, then to a default text
            String summary = remoteCamera.getSummary();
            if (summary == null || StringsKt.isBlank(summary)) {
                summary = remoteCamera.getTips();
                if (summary == null || StringsKt.isBlank(summary)) {
                    summary = "暂无相机介绍";
                }
            }
            summaryView.setText(summary);
            summaryView.setIncludeFontPadding(true);
            summaryView.setLineSpacing(0.0f, 1.22f);
            DisplayUtils.setTextSizeSp(summaryView, 14);
            summaryView.setTextColor(Color.parseColor("#FFCFCFCF"));
            detailPanel.addView(summaryView, new LinearLayout.LayoutParams(-1, -2));

            // Preview frames, or the empty-state text, stack vertically in this container under
            // the summary, with 14dp of top padding.
            LinearLayout previewContainer = new LinearLayout(detailPanel.getContext());
            previewContainer.setOrientation(LinearLayout.VERTICAL);
            Context previewPaddingContext = previewContainer.getContext();
            int previewPaddingTop = DisplayUtils.dpToPx(previewPaddingContext, 14);
            previewContainer.setPadding(0, previewPaddingTop, 0, 0);

            previewContainer.removeAllViews();
            // Preview sources are tried in three tiers: previewV2 entries, then the plain previews
            // URL list, then the background and icon URLs. The first tier that yields any item is
            // used.
            Iterable previewV2 = remoteCamera.getPreviewV2();
            if (previewV2 == null) {
                previewV2 = CollectionsKt.emptyList();
            }
            ArrayList<CameraDetailPreview> v2Previews = new ArrayList<>();
            for (PreviewDiffImage previewDiffImage : (Iterable<PreviewDiffImage>) previewV2) {
                // Prefer the processed image, fall back to the original one
                PreviewImage image = previewDiffImage.getImage();
                String url = null;
                if (image != null) {
                    url = image.getUrl();
                    if (url != null && StringsKt.isBlank(url)) {
                        url = null;
                    }
                }
                if (url == null) {
                    PreviewImage origin = previewDiffImage.getOrigin();
                    if (origin == null || (url = origin.getUrl()) == null || StringsKt.isBlank(url)) {
                        url = null;
                    }
                }
                CameraDetailPreview cameraDetailPreview = null;
                if (url != null) {
                    PreviewImage origin = previewDiffImage.getOrigin();
                    String originUrl;
                    // originUrl is read from the origin alone and is null when that URL is missing
                    // or blank.
                    if (origin == null || (originUrl = origin.getUrl()) == null || StringsKt.isBlank(originUrl)) {
                        originUrl = null;
                    }
                    // Width and height each prefer the processed image's value and fall back to
                    // the origin's independently, so the two can come from different images.
                    PreviewImage widthImage = previewDiffImage.getImage();
                    Integer width;
                    if (widthImage == null || (width = widthImage.getWidth()) == null) {
                        PreviewImage widthOrigin = previewDiffImage.getOrigin();
                        width = widthOrigin != null ? widthOrigin.getWidth() : null;
                    }
                    PreviewImage heightImage = previewDiffImage.getImage();
                    Integer height;
                    if (heightImage == null || (height = heightImage.getHeight()) == null) {
                        PreviewImage heightOrigin = previewDiffImage.getOrigin();
                        height = heightOrigin != null ? heightOrigin.getHeight() : null;
                    }
                    cameraDetailPreview = new CameraDetailPreview(url, originUrl, width, height);
                }
                // Entries with no usable URL produce no preview and are dropped.
                if (cameraDetailPreview != null) {
                    v2Previews.add(cameraDetailPreview);
                }
            }
            List<CameraDetailPreview> previewItems = v2Previews;
            if (previewItems.isEmpty()) {
                Iterable previews = remoteCamera.getPreviews();
                if (previews == null) {
                    previews = CollectionsKt.emptyList();
                }
                ArrayList<String> previewUrls = new ArrayList<>();
                // Blank strings are skipped. These entries carry only a URL, so their size is
                // unknown and they use the default ratio below.
                for (Object previewUrl : previews) {
                    if (!StringsKt.isBlank((String) previewUrl)) {
                        previewUrls.add((String) previewUrl);
                    }
                }
                ArrayList<CameraDetailPreview> urlPreviews = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(previewUrls, 10));
                for (String str : previewUrls) {
                    urlPreviews.add(new CameraDetailPreview(str, null, null, null));
                }
                previewItems = urlPreviews;
                if (previewItems.isEmpty()) {
                    // Last tier: the background, then the icon, each kept only when non-null and
                    // non-blank, so this tier yields zero, one or two previews in that order.
                    String fallbackBackground = remoteCamera.getBackground();
                    if (fallbackBackground != null && StringsKt.isBlank(fallbackBackground)) {
                        fallbackBackground = null;
                    }
                    String icon = remoteCamera.getIcon();
                    Iterable fallbackUrls = CollectionsKt.filterNotNull(ArraysKt.asList(new String[]{fallbackBackground, icon != null && !StringsKt.isBlank(icon) ? icon : null}));
                    ArrayList<CameraDetailPreview> fallbackPreviews = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(fallbackUrls, 10));
                    for (Object fallbackUrl : fallbackUrls) {
                        fallbackPreviews.add(new CameraDetailPreview((String) fallbackUrl, null, null, null));
                    }
                    previewItems = fallbackPreviews;
                }
            }
            // When all three tiers are empty, a 160dp placeholder text is shown instead of image
            // frames.
            if (previewItems.isEmpty()) {
                TextView emptyView = new TextView(activity);
                emptyView.setText("暂无预览图");
                emptyView.setGravity(Gravity.CENTER);
                emptyView.setIncludeFontPadding(false);
                DisplayUtils.setTextSizeSp(emptyView, 13);
                Context emptyColorContext = emptyView.getContext();
                emptyView.setTextColor(ContextCompat.getColor(emptyColorContext, R.color.text3));
                int emptyHeight = DisplayUtils.dpToPx(activity, 160);
                previewContainer.addView(emptyView, new LinearLayout.LayoutParams(-1, emptyHeight));
            } else {
                Iterator it = previewItems.iterator();
                int index = 0;
                while (it.hasNext()) {
                    Object next = it.next();
                    // index counts the frames already added. The else branch runs only if the
                    // counter wraps negative past Integer.MAX_VALUE, and then it throws.
                    if (index >= 0) {
                        final CameraDetailPreview preview = (CameraDetailPreview) next;
                        FrameLayout previewFrame = new FrameLayout(activity);
                        previewFrame.setBackgroundColor(Color.parseColor("#FF2A2A2A"));
                        final ImageView previewImage = new ImageView(previewFrame.getContext());
                        previewImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        previewImage.setBackgroundColor(Color.parseColor("#FF2A2A2A"));
                        previewFrame.addView(previewImage, new FrameLayout.LayoutParams(-1, -1));
                        // Loading is delegated to the popup's static loadImage with the primary
                        // URL.
                        CameraDetailPopup.loadImage(previewImage, preview.imageUrl);
                        // The 20dp toggle is added only when an origin URL exists. Its touch
                        // handling is in PressStateTouchListener, which receives the popup, this
                        // image view and the preview.
                        if (!(preview.originUrl == null || StringsKt.isBlank(preview.originUrl))) {
                            ImageView originToggle = new ImageView(previewFrame.getContext());
                            originToggle.setImageResource(R.drawable.ic_album_camera);
                            Context toggleColorContext = originToggle.getContext();
                            originToggle.setColorFilter(ContextCompat.getColor(toggleColorContext, R.color.white));
                            Context toggleRadiusContext = originToggle.getContext();
                            originToggle.setBackground(DisplayUtils.roundedBackground(Color.parseColor("#66000000"), DisplayUtils.dpToPx(toggleRadiusContext, 10)));
                            Context togglePaddingLeftContext = originToggle.getContext();
                            int togglePaddingLeft = DisplayUtils.dpToPx(togglePaddingLeftContext, 4);
                            Context togglePaddingTopContext = originToggle.getContext();
                            int togglePaddingTop = DisplayUtils.dpToPx(togglePaddingTopContext, 4);
                            Context togglePaddingRightContext = originToggle.getContext();
                            int togglePaddingRight = DisplayUtils.dpToPx(togglePaddingRightContext, 4);
                            Context togglePaddingBottomContext = originToggle.getContext();
                            originToggle.setPadding(togglePaddingLeft, togglePaddingTop, togglePaddingRight, DisplayUtils.dpToPx(togglePaddingBottomContext, 4));

                            originToggle.setOnTouchListener(new PressStateTouchListener(popup, previewImage, preview));
                            Context toggleWidthContext = previewFrame.getContext();
                            int toggleWidth = DisplayUtils.dpToPx(toggleWidthContext, 20);
                            Context toggleHeightContext = previewFrame.getContext();
                            FrameLayout.LayoutParams toggleParams = new FrameLayout.LayoutParams(toggleWidth, DisplayUtils.dpToPx(toggleHeightContext, 20), 8388661);
                            Context toggleRightContext = previewFrame.getContext();
                            toggleParams.rightMargin = DisplayUtils.dpToPx(toggleRightContext, 6);
                            Context toggleTopContext = previewFrame.getContext();
                            toggleParams.topMargin = DisplayUtils.dpToPx(toggleTopContext, 14);
                            previewFrame.addView(originToggle, toggleParams);
                        }
                        // 60dp is subtracted from the screen width for the panel's horizontal
                        // padding of 14dp and margin of 16dp on each side.
                        int availableWidth = activity.getResources().getDisplayMetrics().widthPixels - DisplayUtils.dpToPx(activity, 60);
                        Integer width = preview.width;
                        Integer height = preview.height;
                        // Height follows the image's aspect ratio, 4:3 when the size is unknown
                        float ratio;
                        // Both dimensions must be positive, so a null, zero or negative width or
                        // height selects the default ratio.
                        if ((width != null ? width.intValue() : 0) > 0 && (height != null ? height.intValue() : 0) > 0) {
                            ratio = (float) height.intValue() / width.intValue();
                        } else {
                            ratio = 1.3333334f;
                        }
                        // The height is availableWidth times the ratio, rounded, then clamped to
                        // 260dp..620dp. Example, assuming dpToPx multiplies by a density of 3 on a
                        // 1080px-wide screen: availableWidth is 900px. A 1080x1920 image gives a
                        // ratio of 1.7778 and 1600px, which lies inside 780..1860px. A 1920x1080
                        // image gives 506px, which is raised to 780px.
                        int itemHeight = MathUtils.clamp(MathKt.roundToInt(availableWidth * ratio), DisplayUtils.dpToPx(activity, 260), DisplayUtils.dpToPx(activity, 620));
                        LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(-1, itemHeight);
                        // Frames after the first get a 12dp gap above them.
                        if (index > 0) {
                            itemParams.topMargin = DisplayUtils.dpToPx(activity, 12);
                        }
                        previewContainer.addView(previewFrame, itemParams);
                        index++;
                    } else {
                        CollectionsKt.throwIndexOverflow();
                        throw null;
                    }
                }
            }
            detailPanel.addView(previewContainer, new LinearLayout.LayoutParams(-1, -2));
            LinearLayout.LayoutParams panelParams = new LinearLayout.LayoutParams(-1, -2);
            Context panelLeftContext = detailPanel.getContext();
            panelParams.leftMargin = DisplayUtils.dpToPx(panelLeftContext, 16);
            Context panelRightContext = detailPanel.getContext();
            panelParams.rightMargin = DisplayUtils.dpToPx(panelRightContext, 16);
            Context panelTopContext = detailPanel.getContext();
            // The -1dp top margin pulls the panel up so that it overlaps the header's bottom edge
            // by 1dp.
            panelParams.topMargin = DisplayUtils.dpToPx(panelTopContext, -1);
            panelParams.bottomMargin = 0;
            detailPanel.setLayoutParams(panelParams);
            linearLayout.addView(detailPanel);
            // The content column wraps its height so the scroll view can scroll it. With
            // fillViewport off, short content is not stretched to fill the page.
            scrollView.addView(linearLayout, new FrameLayout.LayoutParams(-1, -2));
            page = scrollView;
        }
        // Each page fills the pager and is returned as the key that destroyItem and
        // isViewFromObject later receive.
        container.addView(page, new ViewGroup.LayoutParams(-1, -1));
        return page;
    }

    /**
     * GradientDrawable takes radii as x/y pairs in the order top-left, top-right, bottom-right,
     * bottom-left. Only the first two pairs are set, so only the top corners are rounded, by
     * radius pixels.
     */
    private static void gradientDrawableCorners(GradientDrawable drawable, int radius) {
        float corner = (float) radius;
        drawable.setCornerRadii(new float[]{corner, corner, corner, corner, 0.0f, 0.0f, 0.0f, 0.0f});
    }

    @Override
    public final boolean isViewFromObject(View view, Object object) {
        // This matches because instantiateItem returns the page view itself as its key.
        return view.equals(object);
    }
}
