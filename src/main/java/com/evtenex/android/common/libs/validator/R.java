package com.evtenex.android.common.libs.validator;

public final class R {
    public static final class string {
        public static final int validator_alnum=0x7f0b0051;
        public static final int validator_confirm=0x7f0b0050;
        public static final int validator_date=0x7f0b0056;
        public static final int validator_email=0x7f0b004d;
        public static final int validator_empty=0x7f0b004e;
        public static final int validator_hex=0x7f0b0052;
        public static final int validator_ip=0x7f0b0057;
        public static final int validator_num=0x7f0b0058;
        public static final int validator_phone=0x7f0b0054;
        public static final int validator_range=0x7f0b0055;
        public static final int validator_regexp=0x7f0b0053;
        public static final int validator_url=0x7f0b004f;
    }
    public static final class style {
        public static final int Validator_Light=0x7f0c0061;
    }
}
