package com.ZalnoZo.android;

public final class R {
    public static final class array {
        public static final int LOCATION_INV=0x7f040007;
        public static final int LOCATION_MINDISTANCE=0x7f040008;
        public static final int PHOTOMAXSIZE=0x7f040006;
        public static final int RECORD_PHOTO_SIZE=0x7f040009;
        public static final int URLKEY_account=0x7f04000c;
        public static final int URLKEY_book=0x7f04000d;
        public static final int URLKEY_districts=0x7f04000a;
        public static final int URLKEY_members=0x7f04000b;
        public static final int URLKEY_search=0x7f04000e;
        public static final int URLKEY_video=0x7f04000f;
        public static final int firstRadioButton=0x7f040003;
        public static final int lastRadioButton=0x7f040005;
        public static final int photoButton=0x7f040002;
        public static final int radioButton=0x7f040004;
        public static final int smallButton=0x7f040000;
        public static final int toolbarButton=0x7f040001;
    }
    public static final class attr {
    }
    public static final class color {
        public static final int transparent_background=0x7f060000;
    }
    public static final class drawable {
        public static final int back=0x7f020000;
        public static final int bg_button=0x7f020001;
        public static final int bg_photobutton=0x7f020002;
        public static final int bg_title=0x7f020003;
        public static final int bg_toolbarbutton=0x7f020004;
        public static final int checkin=0x7f020005;
        public static final int defaultsound=0x7f020006;
        public static final int icon=0x7f020007;
        public static final int icon_lenovo=0x7f020008;
        public static final int icon_shot=0x7f020009;
        public static final int privet_bg=0x7f02000a;
        public static final int ringin=0x7f02000b;
        public static final int shout=0x7f02000c;
        public static final int splash=0x7f02000d;
        public static final int splash_pad=0x7f02000e;
        public static final int tab_account=0x7f02000f;
        public static final int tab_book=0x7f020010;
        public static final int tab_flights=0x7f020011;
        public static final int tab_global=0x7f020012;
        public static final int tab_hotel=0x7f020013;
        public static final int tab_inspired=0x7f020014;
        public static final int tab_members=0x7f020015;
        public static final int tab_nearby=0x7f020016;
        public static final int tab_search=0x7f020017;
        public static final int tab_shout=0x7f020018;
        public static final int title=0x7f020019;
    }
    public static final class id {
        public static final int LinearLayout01=0x7f080015;
        public static final int albumButton=0x7f08001c;
        public static final int backButton=0x7f080003;
        public static final int cameraSurface=0x7f08001a;
        public static final int cancelRecordButton=0x7f080010;
        public static final int cancelShotButton=0x7f08001b;
        public static final int captureButton=0x7f08001d;
        public static final int checkinButton=0x7f080006;
        public static final int documentContentView=0x7f080000;
        public static final int documentOKButton=0x7f080001;
        public static final int mainWebView=0x7f080007;
        public static final int postRecordButton=0x7f080012;
        public static final int recordButton=0x7f080005;
        public static final int recordContent=0x7f080014;
        public static final int recordForm=0x7f08000f;
        public static final int recordInput=0x7f080013;
        public static final int recordProgressLayout=0x7f080019;
        public static final int recordShare=0x7f080018;
        public static final int recordShotButton=0x7f080016;
        public static final int recordTitleText=0x7f080011;
        public static final int removeRecordPhotoButton=0x7f080017;
        public static final int splashLoading=0x7f08001f;
        public static final int splashWindow=0x7f08001e;
        public static final int tabAccount=0x7f08000b;
        public static final int tabBook=0x7f08000c;
        public static final int tabMembers=0x7f08000a;
        public static final int tabSearch=0x7f08000d;
        public static final int tabSights=0x7f080009;
        public static final int title=0x7f080002;
        public static final int titleImage=0x7f080004;
        public static final int toolbar=0x7f080008;
        public static final int videoPlayer=0x7f08000e;
    }
    public static final class layout {
        public static final int document=0x7f030000;
        public static final int main=0x7f030001;
        public static final int media=0x7f030002;
        public static final int record=0x7f030003;
        public static final int shot=0x7f030004;
        public static final int splash=0x7f030005;
    }
    public static final class string {
        public static final int BUTTONTEXT_APPLY=0x7f050028;
        public static final int BUTTONTEXT_CANCEL=0x7f050029;
        public static final int BUTTONTEXT_GALLERY=0x7f05002e;
        public static final int BUTTONTEXT_NO=0x7f050026;
        public static final int BUTTONTEXT_OK=0x7f050027;
        public static final int BUTTONTEXT_ONLYFRIEND=0x7f050032;
        public static final int BUTTONTEXT_POST=0x7f050033;
        public static final int BUTTONTEXT_PRIVATE=0x7f050031;
        public static final int BUTTONTEXT_PUBLIC=0x7f050030;
        public static final int BUTTONTEXT_REMOVEPHOTO=0x7f05002f;
        public static final int BUTTONTEXT_RETRY=0x7f05002a;
        public static final int BUTTONTEXT_SAVE=0x7f05002b;
        public static final int BUTTONTEXT_SHOT=0x7f05002c;
        public static final int BUTTONTEXT_VIEW=0x7f05002d;
        public static final int BUTTONTEXT_YES=0x7f050025;
        public static final int CONFRIM_EXIT=0x7f05003a;
        public static final int DOCUMENTCONTENT_EULA=0x7f050001;
        public static final int DOCUMENTTITLE_EULA=0x7f050000;
        public static final int DocumentActivityLabel=0x7f050015;
        public static final int ERROR_RECORD=0x7f050021;
        public static final int EXCEPTION_RECORD=0x7f050022;
        public static final int FAILED_RECORD=0x7f050024;
        public static final int GalleryActivityLabel=0x7f050014;
        public static final int INVALIDATED_RECORD=0x7f050020;
        public static final int JAVASCRIPT_EXTENDS=0x7f050002;
        public static final int JAVASCRIPT_EXTENDS_MEMBER=0x7f050003;
        public static final int LAUNCHING=0x7f050011;
        public static final int LOADING=0x7f05001f;
        public static final int MENU_ABOUT=0x7f050019;
        public static final int MENU_EULA=0x7f05001d;
        public static final int MENU_EXIT=0x7f05001c;
        public static final int MENU_FOOTMARK=0x7f05001b;
        public static final int MENU_HELP=0x7f050018;
        public static final int MENU_SIGNIN=0x7f05001a;
        public static final int PROCESSING=0x7f05001e;
        public static final int PUSH_NOTIFY_ID=0x7f050007;
        public static final int PUSH_SERVER_HOST=0x7f050004;
        public static final int PUSH_SERVER_PORT=0x7f050005;
        public static final int PUSH_SERVICE_TIMEOUT=0x7f050006;
        public static final int PushServiceLabel=0x7f050016;
        public static final int SUCCESSE_RECORD=0x7f050023;
        public static final int ShotActivityLabel=0x7f050013;
        public static final int TOOLBARTEXT_ACCOUNT=0x7f050036;
        public static final int TOOLBARTEXT_BOOK=0x7f050037;
        public static final int TOOLBARTEXT_MEMBERS=0x7f050035;
        public static final int TOOLBARTEXT_SEARCH=0x7f050038;
        public static final int TOOLBARTEXT_SIGHTS=0x7f050034;
        public static final int URL_ABOUT=0x7f05000a;
        public static final int URL_BASE=0x7f050008;
        public static final int URL_BASE_PAD=0x7f050009;
        public static final int URL_CLIENTSERVICE=0x7f05000d;
        public static final int URL_HELP=0x7f05000c;
        public static final int URL_HOME=0x7f05000e;
        public static final int URL_SIGNIN=0x7f05000b;
        public static final int VideoActivityLabel=0x7f050017;
        public static final int WEBPAGE_UNAVAILABLE=0x7f050039;
        public static final int app_name=0x7f05000f;
        public static final int mainActivityLabel=0x7f050010;
        public static final int recordActivityLabel=0x7f050012;
    }
    public static final class style {
        public static final int Transparent=0x7f070000;
    }
}
