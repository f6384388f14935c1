package com.velvovik.vtplib.guihelper;

/**
 * The library's resource ids, by kind, as its screens look them up.
 */
public final class GuiHelperIds {

    public static final class LayoutRes {
        public static final int activity_about = R.layout.activity_about;
        public static final int activity_base_iab = R.layout.activity_base_iab;
        public static final int vtplib_infoview_layout = R.layout.vtplib_infoview_layout;
        public static final int launcher_promo_bottomsheet = R.layout.launcher_promo_bottomsheet;
        public static final int eyeframe_tryon_item = R.layout.eyeframe_tryon_item;
    }

    public static final class Id {
        public static final int cvSignUp = R.id.cvSignUp;
        public static final int cvGetPro = R.id.cvGetPro;
        public static final int tvLauncherPromoHeader = R.id.tvLauncherPromoHeader;
    }

    public static final class IdRes {
        public static final int tvAboutHeader = R.id.tvAboutHeader;
        public static final int tvAboutFooterName = R.id.tvAboutFooterName;
        public static final int tvAboutText = R.id.tvAboutText;
        public static final int tvAboutFooterWebsite = R.id.tvAboutFooterWebsite;
        public static final int tvAboutFooterSign = R.id.tvAboutFooterSign;
        public static final int tvAboutFooterPrivacyPolicy = R.id.tvAboutFooterPrivacyPolicy;
        public static final int infoview_ivImage = R.id.infoview_ivImage;
        public static final int infoview_btnLink = R.id.infoview_btnLink;
        public static final int infoview_ivClose = R.id.infoview_ivClose;
        public static final int infoview_tvDescr = R.id.infoview_tvDescr;
        public static final int infoview_tvTitle = R.id.infoview_tvTitle;
        public static final int llAppInfo = R.id.llAppInfo;
        public static final int cvFrameCard = R.id.cvFrameCard;
        public static final int header = R.id.header;
        public static final int footer = R.id.footer;
        public static final int icon = R.id.icon;
        public static final int thumb = R.id.thumb;
        public static final int lock = R.id.lock;
    }

    public static final class AttrRes {
        public static final int colorPrimary = R.attr.colorPrimary;
        public static final int colorAccent = R.attr.colorAccent;
    }

    public static final class StringRes {
        public static final int vtplib_guihelper_about_footer_appname_and_version = R.string.vtplib_guihelper_about_footer_appname_and_version;
        public static final int vtplib_guihelper_about_footer_webpage = R.string.vtplib_guihelper_about_footer_webpage;
        public static final int vtplib_guihelper_about_footer_sign = R.string.vtplib_guihelper_about_footer_sign;
        public static final int vtplib_guihelper_about_developer_info = R.string.vtplib_guihelper_about_developer_info;
        public static final int color_picker_default_title = R.string.color_picker_default_title;
    }

    public static final class ArrayRes {
        public static final int frame_colors_2 = R.array.frame_colors_2;
    }
}
