package jp.norroza.onetoncnttowpointcheck;

public final class R {
    private R() {}

    public static final class array {
        public static final int Settings_spinner_list = 2130903040;

        private array() {}
    }

    public static final class color {
        public static final int black = 2131099681;
        public static final int blue = 2131099682;
        public static final int ic_launcher_background = 2131099743;
        public static final int lightgray = 2131099744;
        public static final int limegreen = 2131099745;
        public static final int purple_200 = 2131100379;
        public static final int purple_500 = 2131100380;
        public static final int purple_700 = 2131100381;
        public static final int red = 2131100382;
        public static final int teal_200 = 2131100395;
        public static final int teal_700 = 2131100396;
        public static final int white = 2131100399;

        private color() {}
    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 2131165265;
        public static final int activity_vertical_margin = 2131165266;
        public static final int dp_l = 2131165330;
        public static final int dp_m = 2131165331;
        public static final int dp_s = 2131165332;
        public static final int sp_l = 2131165956;
        public static final int sp_m = 2131165957;
        public static final int sp_s = 2131165958;

        private dimen() {}
    }

    public static final class drawable {
        public static final int ic_launcher_background = 2131230858;
        public static final int ic_launcher_foreground = 2131230859;

        private drawable() {}
    }

    public static final class id {
        public static final int CheckBarcodeView1 = 2131296260;
        public static final int MasterBarcodeView001 = 2131296263;
        public static final int MasterLedButton = 2131296264;
        public static final int MasterMenuButton = 2131296265;
        public static final int button9001 = 2131296358;
        public static final int buttonComplete = 2131296359;
        public static final int buttonInpCnt1 = 2131296360;
        public static final int buttonInpCnt2 = 2131296361;
        public static final int buttonMain01 = 2131296362;
        public static final int buttonMain02 = 2131296363;
        public static final int buttonMain03 = 2131296364;
        public static final int buttonMain998 = 2131296365;
        public static final int buttonMain999 = 2131296366;
        public static final int buttonSettingCancel = 2131296368;
        public static final int buttonSettingOk = 2131296369;
        public static final int checkBoxSetting1 = 2131296382;
        public static final int checkBoxSetting2 = 2131296383;
        public static final int checkCntTextView = 2131296384;
        public static final int checkLedButton = 2131296385;
        public static final int checkRetButton = 2131296386;
        public static final int checkTextView1 = 2131296387;
        public static final int checkTextView2 = 2131296388;
        public static final int editTextNumberDecimalSetting1 = 2131296449;
        public static final int editTextNumberDecimalSetting2 = 2131296450;
        public static final int editTextNumberDecimalSetting3 = 2131296451;
        public static final int editTextNumberDecimalSetting4 = 2131296452;
        public static final int editTextNumberInpCnt1 = 2131296453;
        public static final int masterTextView1 = 2131296524;
        public static final int ngButton1 = 2131296592;
        public static final int ngTextView = 2131296593;
        public static final int ngTextViewNg = 2131296594;
        public static final int ngTextViewOk = 2131296595;
        public static final int okTextView = 2131296605;
        public static final int spinnerSettings1 = 2131296692;
        public static final int spinnerSettings2 = 2131296693;
        public static final int textView = 2131296736;
        public static final int textView9001 = 2131296737;
        public static final int textView9002 = 2131296738;
        public static final int textViewInpCnt1 = 2131296739;
        public static final int textViewSetting01 = 2131296740;
        public static final int textViewSetting02 = 2131296741;
        public static final int textViewSetting03 = 2131296742;
        public static final int textViewSetting04 = 2131296743;
        public static final int textViewSetting05 = 2131296744;
        public static final int textViewSetting06 = 2131296745;
        public static final int textViewSetting07 = 2131296746;
        public static final int textViewSetting08 = 2131296747;

        private id() {}
    }

    public static final class layout {
        public static final int activity_check = 2131492892;
        public static final int activity_check_screen_ctrl = 2131492893;
        public static final int activity_complete = 2131492894;
        public static final int activity_error = 2131492895;
        public static final int activity_inp_cnt = 2131492896;
        public static final int activity_main = 2131492897;
        public static final int activity_master = 2131492898;
        public static final int activity_ng = 2131492899;
        public static final int activity_ok = 2131492900;
        public static final int activity_settings = 2131492901;
        public static final int spinner_dropdown_item = 2131492978;
        public static final int spinner_item = 2131492979;

        private layout() {}
    }

    public static final class mipmap {
        public static final int ic_launcher = 2131623936;
        public static final int ic_launcher_round = 2131623937;

        private mipmap() {}
    }

    public static final class string {
        public static final int ChkCdType = 2131820544;
        public static final int ChkExt = 2131820545;
        public static final int ChkLen = 2131820546;
        public static final int ChkPos = 2131820547;
        public static final int CntData = 2131820548;
        public static final int ErrMsg = 2131820549;
        public static final int MstCdType = 2131820550;
        public static final int MstExt = 2131820551;
        public static final int MstExtData = 2131820552;
        public static final int MstLen = 2131820553;
        public static final int MstOrgData = 2131820554;
        public static final int MstPos = 2131820555;
        public static final int NgData = 2131820556;
        public static final int OkData = 2131820557;
        public static final int RetFlag = 2131820558;
        public static final int Settings_btn1 = 2131820559;
        public static final int Settings_btn2 = 2131820560;
        public static final int Settings_chk = 2131820561;
        public static final int Settings_txt1 = 2131820562;
        public static final int Settings_txt2 = 2131820563;
        public static final int Settings_txt3 = 2131820564;
        public static final int Settings_txt4 = 2131820565;
        public static final int Settings_type = 2131820566;
        public static final int app_name = 2131820595;
        public static final int check_button1 = 2131820607;
        public static final int check_button2OFF = 2131820608;
        public static final int check_button2ON = 2131820609;
        public static final int comp_btn1 = 2131820611;
        public static final int comp_textview1 = 2131820612;
        public static final int err_btn1 = 2131820614;
        public static final int err_tv1 = 2131820615;
        public static final int inpcnt_button1 = 2131820623;
        public static final int inpcnt_button2 = 2131820624;
        public static final int inpcnt_textview1 = 2131820625;
        public static final int master_button1 = 2131820651;
        public static final int master_button2OFF = 2131820652;
        public static final int master_button2ON = 2131820653;
        public static final int menu_btn1 = 2131820676;
        public static final int menu_btn2 = 2131820677;
        public static final int menu_btn3 = 2131820678;
        public static final int menu_btn998 = 2131820679;
        public static final int menu_btn999 = 2131820680;
        public static final int ng_btn1 = 2131820743;
        public static final int ng_textview1 = 2131820744;
        public static final int ok_textview1 = 2131820745;

        private string() {}
    }

    public static final class style {
        public static final int Theme_OnetoNCntTowPointCheck = 2131886696;

        private style() {}
    }

    public static final class xml {
        public static final int backup_rules = 2132017152;
        public static final int data_extraction_rules = 2132017153;

        private xml() {}
    }
}
