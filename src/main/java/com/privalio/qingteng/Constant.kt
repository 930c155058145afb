/*
 * Gathers the string keys and numeric codes that the app's screens share, so the sender and
 * receiver of an Intent or a route spell them the same way: extra names, file suffixes, order-type
 * codes, request codes and route paths. The three top-level values sit outside the class and are
 * imported directly, while the rest are reached through Constant's companion object. Every member
 * is a compile-time constant, so its value is inlined where it is used, and callers must be
 * rebuilt for a change to reach them.
 */
package com.privalio.qingteng

const val WX_APP_ID = "YOUR_WX_APP_ID"
const val QQ_APP_ID = "YOUR_QQ_APP_ID"
const val REQUEST_SUCCESS = 10000

class Constant {

    companion object {

        const val FILE_PATH = "FILE_PATH"

        const val EXTRA_SOURCE = "source"
        const val EXTRA_TYPE = "type"
        const val EXTRA_GOODS_ID = "goodsId"
        const val EXTRA_GOODS_TITLE = "goodsTitle"
        const val EXTRA_ORDER_ID = "orderId"
        const val EXTRA_TIPS = "tips"

        /**
         * Each suffix keeps its leading dot, so it can be matched against a file name with
         * endsWith as it is. A contains test would treat a .docx name as .doc as well.
         */
        const val DOCUMENT_TYPE_DOCX = ".docx"
        const val DOCUMENT_TYPE_DOC = ".doc"
        const val DOCUMENT_TYPE_TXT = ".txt"
        const val DOCUMENT_TYPE_PDF = ".pdf"
        const val DOCUMENT_TYPE_ZIP = ".zip"


        /**
         * The type codes are strings, so they compare equal only to the strings "0" and "1", not
         * to the numbers 0 and 1.
         */
        const val TYPE_CHECK = "0"
        const val TYPE_REDUCE = "1"

        const val QQ_NUM = "1234567890"
        const val PHONE_NUM = "000-00000000"

        const val EXTRA_REDUCE_BEAN = "EXTRA_REDUCE_BEAN"

        /**
         * Request codes are compared by value in onActivityResult, so results from two screens can
         * be told apart only if their codes differ.
         */
        const val REQUEST_FILE_CODE = 1001

        const val REQUEST_CODE_PERMISSION_STORAGE = 43

        const val REQ_CODE_WECHAT = 1
        const val REQ_CODE_QQ = 2
        const val REQ_CODE_PHONE = 3
        const val RES_CODE_PHONE = 3
        const val REQ_CODE_LOGIN_TO_OTHER = 4

        /**
         * Each route path starts with /jump/ and is a plain string. A lookup that matches on it
         * needs the exact spelling, including case.
         */
        const val PATH_LOGIN = "/jump/login"
        const val PATH_LIANXIKEFU = "/jump/lianxikefu"
        const val PATH_GONGZHONGHAO = "/jump/gongzhonghao"
        const val PATH_LOGIN_PHONE = "/jump/loginphone"
        const val PATH_DOCUMENT = "/jump/document"
        const val PATH_WEB = "/jump/h5"
        const val PATH_GOODS = "/jump/goodslist"
        const val PATH_CHECK = "/jump/check"
        const val PATH_TEXT_CHECK = "/jump/textcheck"
        const val PATH_CHECKLIST = "/jump/checklist"
        const val PATH_GUIDE = "/jump/guide"
        const val PATH_NEWS = "/jump/newslist"
        const val PATH_REDUCE = "/jump/smart"
        const val PATH_REDUCELIST = "/jump/reducelist"
        const val PATH_FEEDBACK = "/jump/feedback"
        const val PATH_ORDERLIST = "/jump/orderlist"
        const val PATH_PAY_SUCCESS = "/jump/paysuccess"
        const val PATH_RECHARGE = "/jump/recharge"
        const val PATH_RECHARGE_HISTORY = "/jump/rechargehistory"
        const val PATH_REDEEM = "/jump/redeem"
        const val PATH_SETTING = "/jump/setting"
        const val CHECK_FROM_OUTSIDE = "ouside"

        const val EXTRA_INTENT_PUSH_LINK = "EXTRA_INTENT_PUSH_LINK"

        const val PAY_CODE = 1000

        const val INTENT_PAY_KEY = "INTENT_PAY_KEY"

        const val INTENT_SUBMIT_KEY = "INTENT_SUBMIT_KEY"

        const val INTENT_CASH_PAID_KEY = "INTENT_CASH_PAID_KEY"

        const val PATH_ACTIVITY_KEY = "PATH_ACTIVITY_KEY"

        const val PATH_NEED_LOGIN_KEY = "login"

        const val INTENT_CHECK_FROM = "INTENT_CHECK_FROM"

        const val INTENT_PAY_FROM = "INTENT_PAY_FROM"

        const val INTENT_PAY_SOURCE = "INTENT_PAY_SOURCE"

        const val INTENT_STATUS = "INTENT_STATUS"

        const val EXTRA_URI = "EXTRA_URI"



    }


}
