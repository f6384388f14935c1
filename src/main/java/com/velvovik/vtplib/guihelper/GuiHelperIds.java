/*
 * Copies the library's generated resource ids into nested classes grouped by resource kind, so the
 * library screens refer to one place for their layouts, views, attributes, strings, drawables and
 * arrays. Each value is read from R when the class is first used.
 */
package com.velvovik.vtplib.guihelper;

/**
 * The library's resource ids, by kind, as its screens look them up.
 */
public final class GuiHelperIds {

    /**
     * Layouts for the about, billing, info, promo, try-on item, rater, grid, slide-guide and
     * pager-dot views.
     */
    public static final class LayoutRes {
        public static final int activity_about = R.layout.activity_about;
        public static final int activity_base_iab = R.layout.activity_base_iab;
        public static final int vtplib_infoview_layout = R.layout.vtplib_infoview_layout;
        public static final int launcher_promo_bottomsheet = R.layout.launcher_promo_bottomsheet;
        public static final int eyeframe_tryon_item = R.layout.eyeframe_tryon_item;
        public static final int vtplib_rater_layout = R.layout.vtplib_rater_layout;
        public static final int activity_main_grid = R.layout.activity_main_grid;
        public static final int grid_layout = R.layout.grid_layout;
        public static final int grid_item = R.layout.grid_item;
        public static final int activity_screen_slide = R.layout.activity_screen_slide;
        public static final int fragment_screen_slide_page = R.layout.fragment_screen_slide_page;
        public static final int vtplib_guihelper_dot_item = R.layout.vtplib_guihelper_dot_item;
    }

    /**
     * View ids inside those layouts. A renamed view must be renamed here too, or this class stops
     * compiling.
     */
    public static final class IdRes {
        /**
         * About-screen header, text and footer views.
         */
        public static final int tvAboutHeader = R.id.tvAboutHeader;
        public static final int tvAboutFooterName = R.id.tvAboutFooterName;
        public static final int tvAboutText = R.id.tvAboutText;
        public static final int tvAboutFooterWebsite = R.id.tvAboutFooterWebsite;
        public static final int tvAboutFooterSign = R.id.tvAboutFooterSign;
        public static final int tvAboutFooterPrivacyPolicy = R.id.tvAboutFooterPrivacyPolicy;
        /**
         * Info view parts: image, link button, close icon, description and title.
         */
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
        /**
         * Rater dialog parts: background, titles, star bar, submit button and feedback field.
         */
        public static final int ivRaterBackground = R.id.ivRaterBackground;
        public static final int tvRaterTitle = R.id.tvRaterTitle;
        public static final int tvRaterSubTitle = R.id.tvRaterSubTitle;
        public static final int rbRaterStars = R.id.rbRaterStars;
        public static final int btnRaterSubmit = R.id.btnRaterSubmit;
        public static final int etRaterFeedback = R.id.etRaterFeedback;
        public static final int rvGrid = R.id.rvGrid;
        public static final int tvHeader = R.id.tvHeader;
        public static final int cvSignUp = R.id.cvSignUp;
        public static final int cvGetPro = R.id.cvGetPro;
        public static final int tvLauncherPromoHeader = R.id.tvLauncherPromoHeader;
        public static final int btnLaunchApp = R.id.btnLaunchApp;
        /**
         * Slide-guide pager, its dot container and its page views.
         */
        public static final int llPagerDotsContainer = R.id.llPagerDotsContainer;
        public static final int pager = R.id.pager;
        public static final int imageView1 = R.id.imageView1;
        public static final int tvGuideHeader = R.id.tvGuideHeader;
        public static final int tvGuideFooter = R.id.tvGuideFooter;
    }

    /**
     * Theme attributes, resolved against the current theme when used, not fixed colours.
     */
    public static final class AttrRes {
        public static final int colorPrimary = R.attr.colorPrimary;
        public static final int colorAccent = R.attr.colorAccent;
    }

    /**
     * Text for the about footer, the store links, the rater dialog and the feedback mail.
     */
    public static final class StringRes {
        public static final int vtplib_guihelper_about_footer_appname_and_version = R.string.vtplib_guihelper_about_footer_appname_and_version;
        public static final int vtplib_guihelper_about_footer_webpage = R.string.vtplib_guihelper_about_footer_webpage;
        public static final int vtplib_guihelper_about_footer_sign = R.string.vtplib_guihelper_about_footer_sign;
        public static final int vtplib_guihelper_about_developer_info = R.string.vtplib_guihelper_about_developer_info;
        public static final int color_picker_default_title = R.string.color_picker_default_title;
        /**
         * The two store link strings take a package name as a format argument, as ShareActivity
         * and MainActivity pass it.
         */
        public static final int vtplib_guihelper_market_app_mobile_link = R.string.vtplib_guihelper_market_app_mobile_link;
        public static final int vtplib_guihelper_market_app_web_link = R.string.vtplib_guihelper_market_app_web_link;
        /**
         * Rater titles and subtitles come in intro, bad, good and great variants.
         */
        public static final int rater_title_intro = R.string.rater_title_intro;
        public static final int rater_title_bad = R.string.rater_title_bad;
        public static final int rater_title_good = R.string.rater_title_good;
        public static final int rater_title_great = R.string.rater_title_great;
        public static final int rater_subtitle_intro = R.string.rater_subtitle_intro;
        public static final int rater_subtitle_bad = R.string.rater_subtitle_bad;
        public static final int rater_subtitle_good = R.string.rater_subtitle_good;
        public static final int rater_subtitle_great_2 = R.string.rater_subtitle_great_2;
        public static final int rater_button_submit = R.string.rater_button_submit;
        public static final int rater_button_market = R.string.rater_button_market;
        public static final int rater_feedback_support_email = R.string.rater_feedback_support_email;
        public static final int rater_feedback_subject = R.string.rater_feedback_subject;
        public static final int rater_feedback_body = R.string.rater_feedback_body;
        public static final int rater_feedback_chooser_title = R.string.rater_feedback_chooser_title;
    }

    /**
     * The rater dialog's background image.
     */
    public static final class DrawableRes {
        public static final int rater_bg2 = R.drawable.rater_bg2;
    }

    /**
     * String and icon arrays for the grid and the frame colours.
     */
    public static final class ArrayRes {
        public static final int frame_colors_2 = R.array.frame_colors_2;
        public static final int vtplib_guihelper_grid_header = R.array.vtplib_guihelper_grid_header;
        public static final int vtplib_guihelper_grid_icons = R.array.vtplib_guihelper_grid_icons;
        public static final int vtplib_guihelper_grid_footer = R.array.vtplib_guihelper_grid_footer;
    }
}
