package com.privelix.threeinone;

public final class R {
    public static final class drawable {
        public static final int egame_blue_button_normal = 2130837504;
        public static final int egame_blue_button_press = 2130837505;
        public static final int egame_close_button_normal = 2130837506;
        public static final int egame_close_button_press = 2130837507;
        public static final int egame_fee_btn_close_selector = 2130837508;
        public static final int egame_fee_btn_selector = 2130837509;
        public static final int egame_icon_arrow = 2130837510;
        public static final int egame_logo_icon = 2130837511;
        public static final int pop_up_box_bg = 2130837600;
    }

    public static final class layout {
        public static final int egame_fee_one_confirm_layout = 2130903041;
        public static final int egame_fee_two_confirm_layout = 2130903042;
    }

    public static final class id {
        public static final int title = 2131099656;
        public static final int one_layout = 2131099657;
        public static final int one_text1 = 2131099658;
        public static final int one_text2 = 2131099659;
        public static final int one_text3 = 2131099660;
        public static final int one_text4 = 2131099661;
        public static final int one_btn1 = 2131099662;
        public static final int one_btn2 = 2131099663;
        public static final int two_layout = 2131099664;
        public static final int two_text = 2131099665;
        public static final int two_btn = 2131099666;
        public static final int line = 2131099667;
        public static final int footer = 2131099668;
        public static final int close = 2131099669;
        public static final int one_btn = 2131099670;
        public static final int two_text1 = 2131099671;
        public static final int two_text2 = 2131099672;
        public static final int two_btn1 = 2131099673;
        public static final int two_btn2 = 2131099674;
        public static final int three_layout = 2131099675;
        public static final int three_text = 2131099676;
        public static final int three_btn = 2131099677;
    }
}
