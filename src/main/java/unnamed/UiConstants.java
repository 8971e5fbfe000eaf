/*
 * Global, mutable user-interface settings shared through static fields: colours, the Vietnamese
 * labels shown on screens, the screen size and the header height. Other classes read these when
 * building or drawing screens, so a value changed at run time affects only reads made after the
 * change.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class UiConstants {

    /**
     * Starts equal to themeColors[0].
     */
    public static int primaryColor = 0xB0BDC6;
    /**
     * themeColors, textColors and highlightColors each hold four entries.
     */
    public static final int[] themeColors = {
            0xB0BDC6, 0x9DB674, 
            0xE7AA64, 0xAB97BC
    };
    /**
     * Three entries, with the first and last equal.
     */
    public static final int[] frameColors = {0x60A0, 0x4080, 0x60A0};
    public static int activeTheme;
    public static final int[] textColors = {
            0xD7D7D7, 0xCCD5BA, 
            0xFADFB9, 0xCBBDD6
    };
    public static final int[] highlightColors = {
            0xF7F7F7, 0xECF5DA, 
            0xFAFFD9, 0xEBDDF6
    };
    public static int activeLayout;
    public static String loginLabel = "Đăng nhập";
    public static String hideNickLabel = "Ẩn nick chat";
    public static String rememberPasswordLabel = "Nhớ mật khẩu";
    public static String exitLabel = "Exit";
    public static String usernameLabel = "Tên đăng nhập";
    public static String passwordLabel = "Mật khẩu";
    public static String groupLabel = "Nhóm";
    public static String ymsgName = "ymsg";
    public static String dictName = "ymsgdict";
    public static String allNicksLabel = "Toàn bộ nick";
    public static String allGroupsLabel = "Toàn bộ nhóm";
    public static String yesLabel = "Yes";
    public static String noLabel = "No";
    public static String okLabel = "Ok";
    public static String cancelLabel = "Cancel";
    /**
     * Also shown by showNetworkError, and by SplashScreen when the Hasher check fails with
     * Hasher.expired set.
     */
    public static String networkErrorText = "Mạng bị lỗi!";
    /**
     * Shown by ChatController before removing a contact; the removal runs only on a positive
     * answer.
     */
    public static String confirmDeleteText = "Bạn có chắc chắn xóa";
    public static String nextUserLabel = "Người tiếp theo";
    public static String previousUserLabel = "Người trước";
    public static String closeLabel = "Đóng lại";
    public static String nickListTitle = "Danh sách nick";
    public static String chattingLabel = "Đang chat";
    public static String conferenceLabel = "Hội thảo";
    public static String dictionaryLabel = "Từ điển";
    public static String registerSuccessText = "Đăng ký thành công";
    public static String registerFailText = "Đăng ký thất bại";
    public static String vchatMenuName = "VCHATM";
    public static String vchatCgfName = "VCHATCGF";
    public static String selectLabel = "Lựa chọn";
    public static String addNickLabel = "Thêm nick chat";
    public static String changeStatusLabel = "Đổi trạng thái";
    public static String logoutLabel = "Đăng xuất";
    public static String deleteNickLabel = "Xóa nick chat";
    public static String volumeLabel = "Âm lượng";
    public static String muteLabel = "Tắt loa";
    public static String wifiLabel = "WIFI";
    public static String gprsLabel = "GPRS";
    public static String setupLabel = "Thiết lập cấu hình";
    public static String aboutLabel = "About";
    public static String sendLabel = "Gửi";
    public static String skinLabel = "Giao diện:";
    public static String autoIMEText = "Tự động bật bộ gõ TV";
    /**
     * Index 6, "Invisible", is the entry ChatController preselects on the status form after a
     * hidden-nick login.
     */
    public static String[] statusNames = {
            "Available",
            "Busy",
            "Step out",
            "Be Right Back",
            "Not at My Desk",
            "On the Phone",
            "Invisible",
            "Customer status"
    };
    public static String nickInfoLabel = "Thông tin nick chat";
    /**
     * SplashScreen sets this to 19 before building screens, so the default 17 applies only to
     * reads made earlier.
     */
    public static short headerHeight = 17;
    /**
     * Default size; SplashScreen, ChatController.draw and TextBar lay out from these values.
     */
    public static short screenWidth = 249;
    public static short screenHeight = 159;
    public static Image logoImage;
}
