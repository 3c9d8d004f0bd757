package com.z987988000.sua;

public final class R {

  public static final class attr {
    public static final int orientation=0x7f010000;
  }

  public static final class drawable {
    public static final int actionsheet_bottom_normal=0x7f020000;
    public static final int actionsheet_bottom_pressed=0x7f020001;
    public static final int actionsheet_bottom_selector=0x7f020002;
    public static final int actionsheet_middle_normal=0x7f020003;
    public static final int actionsheet_middle_pressed=0x7f020004;
    public static final int actionsheet_middle_selector=0x7f020005;
    public static final int actionsheet_single_normal=0x7f020006;
    public static final int actionsheet_single_pressed=0x7f020007;
    public static final int actionsheet_single_selector=0x7f020008;
    public static final int actionsheet_top_normal=0x7f020009;
    public static final int actionsheet_top_pressed=0x7f02000a;
    public static final int actionsheet_top_selector=0x7f02000b;
    public static final int alert_bg=0x7f02000c;
    public static final int alert_btn_left_pressed=0x7f02000d;
    public static final int alert_btn_right_pressed=0x7f02000e;
    public static final int alert_btn_single_pressed=0x7f02000f;
    public static final int alertdialog_left_selector=0x7f020010;
    public static final int alertdialog_right_selector=0x7f020011;
    public static final int alertdialog_single_selector=0x7f020012;
    public static final int item_arrow_indicator=0x7f020013;
    public static final int mediascanner_item_select_icon=0x7f020014;
    public static final int mo_back=0x7f020015;
    public static final int mo_bmap_icon_gcoding=0x7f020016;
    public static final int mo_bmap_popupmap=0x7f020017;
    public static final int mo_chatbox_send=0x7f020018;
    public static final int mo_chatbox_sendlight=0x7f020019;
    public static final int mo_cityselector_bg=0x7f02001a;
    public static final int mo_cityselector_cancel=0x7f02001b;
    public static final int mo_cityselector_enter=0x7f02001c;
    public static final int mo_cityselector_nvc=0x7f02001d;
    public static final int mo_flash_off=0x7f02001e;
    public static final int mo_flash_on=0x7f02001f;
    public static final int mo_fnscanner_album=0x7f020020;
    public static final int mo_fnscanner_arrow=0x7f020021;
    public static final int mo_fnscanner_back_img=0x7f020022;
    public static final int mo_fnscanner_bg=0x7f020023;
    public static final int mo_fnscanner_heaer_bg=0x7f020024;
    public static final int mo_fnscanner_light=0x7f020025;
    public static final int mo_fnscanner_light_light=0x7f020026;
    public static final int mo_inputfield_round_edit=0x7f020027;
    public static final int mo_media_scanner_select=0x7f020028;
    public static final int mo_uichatbox_face_btn=0x7f020029;
    public static final int mo_uichatbox_keyboard_btn=0x7f02002a;
    public static final int mo_uimediascanner_back=0x7f02002b;
    public static final int play_pin_bg=0x7f02002c;
    public static final int progress_bg=0x7f02002d;
    public static final int theme_qupai_default_sweep_left=0x7f02002e;
    public static final int theme_qupai_default_sweep_right=0x7f02002f;
    public static final int toutiao_back=0x7f020030;
    public static final int toutiao_collection=0x7f020031;
    public static final int toutiao_collection_selected=0x7f020032;
    public static final int toutiao_edit_bg_shape=0x7f020033;
    public static final int toutiao_message=0x7f020034;
    public static final int toutiao_more=0x7f020035;
    public static final int toutiao_share=0x7f020036;
    public static final int trans_bg=0x7f020037;
    public static final int uz_copyright=0x7f020038;
    public static final int uz_icon=0x7f020039;
    public static final int uz_media_scanner_back_icon=0x7f02003a;
    public static final int uz_media_scanner_imgbg=0x7f02003b;
    public static final int uz_media_scanner_ok_icon=0x7f02003c;
    public static final int uz_pull_down_refresh_arrow=0x7f02003d;
    public static final int uz_splash_bg=0x7f02003e;
  }

  public static final class string {
    public static final int app_name=0x7f090000;
    public static final int back=0x7f090001;
    public static final int cancel=0x7f090003;
    public static final int confirm=0x7f090002;
    public static final int prompt=0x7f090004;
  }

  public static final class styleable {
    public static final int[] ViewfinderView={
      0x7f010000
    };
    public static final int ViewfinderView_orientation=0;
  }

  public static final class anim {
    public static final int actionsheet_dialog_in=0x7f040000;
    public static final int actionsheet_dialog_out=0x7f040001;
    public static final int unzoom_in=0x7f040002;
    public static final int unzoom_out=0x7f040003;
  }

  public static final class raw {
    public static final int city=0x7f050000;
    public static final int locations=0x7f050001;
  }

  public static final class color {
    public static final int actionsheet_blue=0x7f060003;
    public static final int actionsheet_gray=0x7f060005;
    public static final int actionsheet_red=0x7f060004;
    public static final int alertdialog_line=0x7f060002;
    public static final int black=0x7f060001;
    public static final int trans=0x7f060000;
  }

  public static final class id {
    public static final int fn_auto_focus=0x7f080000;
    public static final int fn_decode=0x7f080001;
    public static final int fn_decode_failed=0x7f080002;
    public static final int fn_decode_succeeded=0x7f080003;
    public static final int fn_launch_product_query=0x7f080004;
    public static final int fn_quit=0x7f080005;
    public static final int fn_restart_preview=0x7f080006;
    public static final int fn_return_scan_result=0x7f080007;
    public static final int mo_fnscanner_preview_view=0x7f080009;
    public static final int mo_fnscanner_viewfinder_view=0x7f08000a;
    public static final int mo_fnscanner_back=0x7f08000c;
    public static final int mo_fnscanner_photo=0x7f08000d;
    public static final int mo_fnscanner_light=0x7f08000e;
    public static final int rl_root=0x7f080008;
    public static final int topbar=0x7f08000b;
    public static final int photoView=0x7f08000f;
    public static final int loadProgress=0x7f080010;
    public static final int back=0x7f080011;
    public static final int browserPager=0x7f080013;
    public static final int confirm=0x7f080012;
    public static final int btn_cancle=0x7f080015;
    public static final int btn_enter=0x7f080016;
    public static final int rl_navigation=0x7f080014;
    public static final int id_province=0x7f080018;
    public static final int id_city=0x7f080019;
    public static final int id_area=0x7f08001a;
    public static final int wheelView=0x7f080017;
    public static final int textView=0x7f08001b;
    public static final int item_icon=0x7f08001c;
    public static final int item_text=0x7f08001d;
    public static final int expand_grid=0x7f08001e;
    public static final int emoticons_grid=0x7f08001f;
    public static final int item=0x7f080020;
    public static final int video_block=0x7f080021;
    public static final int video_view=0x7f080022;
    public static final int timeBlock=0x7f080023;
    public static final int leftTime=0x7f080024;
    public static final int middleTime=0x7f080025;
    public static final int rightTime=0x7f080026;
    public static final int horizontal_layout=0x7f080027;
    public static final int linear=0x7f080028;
    public static final int leftCover=0x7f080029;
    public static final int blueSquare=0x7f08002a;
    public static final int topLine=0x7f08002b;
    public static final int timeLine=0x7f08002e;
    public static final int bottomLine=0x7f08002c;
    public static final int rightCover=0x7f08002d;
    public static final int playPin=0x7f08002f;
    public static final int cancel_button=0x7f080030;
    public static final int play_pause_button=0x7f080031;
    public static final int choose_button=0x7f080032;
    public static final int perTxt=0x7f080033;
    public static final int tv_text=0x7f080034;
    public static final int headerBar=0x7f080035;
    public static final int backImg=0x7f080036;
    public static final int moreImg=0x7f080037;
    public static final int publisherImage=0x7f080038;
    public static final int footerBar=0x7f080039;
    public static final int optionLayout=0x7f08003a;
    public static final int messageImg=0x7f08003b;
    public static final int collectionImg=0x7f08003c;
    public static final int shareImg=0x7f08003d;
    public static final int editImg=0x7f08003e;
    public static final int messageScroll=0x7f08003f;
    public static final int messageText=0x7f080040;
    public static final int textView1=0x7f080041;
    public static final int listView1=0x7f080043;
    public static final int filephoto_imgview=0x7f080044;
    public static final int filename_textview=0x7f080045;
    public static final int filecount_textview=0x7f080046;
    public static final int relativeLayout1=0x7f080047;
    public static final int imageView1=0x7f080048;
    public static final int relativeLayout2=0x7f08004c;
    public static final int selectIcon=0x7f08004a;
    public static final int checkBox1=0x7f080049;
    public static final int gridView1=0x7f08004b;
    public static final int title_layout=0x7f080050;
    public static final int scrollview=0x7f08004d;
    public static final int selected_image_layout=0x7f08004f;
    public static final int btn_neg=0x7f080059;
    public static final int img_line=0x7f08005a;
    public static final int btn_pos=0x7f08005b;
    public static final int sLayout_content=0x7f080054;
    public static final int lLayout_content=0x7f080055;
    public static final int lLayout_bg=0x7f080057;
    public static final int txt_cancel=0x7f080056;
    public static final int txt_msg=0x7f080058;
    public static final int navi_title=0x7f080051;
    public static final int txt_title=0x7f080053;
    public static final int button2=0x7f080052;
    public static final int button3=0x7f08004e;
    public static final int button1=0x7f080042;
  }

  public static final class layout {
    public static final int activity_land_scanner=0x7f030000;
    public static final int activity_open_land_scanner=0x7f030001;
    public static final int activity_open_scanner=0x7f030002;
    public static final int activity_scanner=0x7f030003;
    public static final int meidascanner_photo_browser_item_layout=0x7f030004;
    public static final int meidascanner_photobrowser_main_layout=0x7f030005;
    public static final int mo_cityselector_citys=0x7f030006;
    public static final int mo_cityselector_main=0x7f030007;
    public static final int mo_fnscanner_main=0x7f030008;
    public static final int mo_uichatbox_expand_girdview_item=0x7f030009;
    public static final int mo_uichatbox_expand_grid=0x7f03000a;
    public static final int mo_uichatbox_grid=0x7f03000b;
    public static final int mo_uichatbox_gridview_item=0x7f03000c;
    public static final int mo_video_clip_layout=0x7f03000d;
    public static final int mo_video_loading_layout=0x7f03000e;
    public static final int toutiao_photo_browser_item_layout=0x7f03000f;
    public static final int toutiao_photobrowser_main_layout=0x7f030010;
    public static final int uz_media_scanner_activity_main=0x7f030011;
    public static final int uz_media_scanner_imgfileadapter=0x7f030012;
    public static final int uz_media_scanner_imgfilelist=0x7f030013;
    public static final int uz_media_scanner_imgsitem=0x7f030014;
    public static final int uz_media_scanner_photogrally=0x7f030015;
    public static final int uz_media_scanner_title_layout=0x7f030016;
    public static final int view_actionsheet=0x7f030017;
    public static final int view_alertdialog=0x7f030018;
  }

  public static final class dimen {
    public static final int progress_height=0x7f070003;
    public static final int progress_inner_radius=0x7f070000;
    public static final int progress_thickness=0x7f070001;
    public static final int progress_width=0x7f070002;
    public static final int right_cut_width=0x7f070004;
  }

  public static final class style {
    public static final int mo_video_AppTheme=0x7f0a0000;
    public static final int loadingDialog=0x7f0a0001;
    public static final int AlertDialogStyle=0x7f0a0002;
    public static final int ActionSheetDialogStyle=0x7f0a0003;
    public static final int ActionSheetDialogAnimation=0x7f0a0004;
    public static final int AppTheme=0x7f0a0005;
  }
}
