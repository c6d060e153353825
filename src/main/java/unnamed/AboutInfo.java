package unnamed;

import com.dalvivia.Dalvivia;

import flob.controller.GameLoop;

/** version info của ứng dụng */
public final class AboutInfo {

    /** khóa dạng byte */
    public final static byte[] keyBytes =
    {0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    
    /** tên tài khoản hệ thống ("yahu") */
    public final static byte[] systemSender = {'y', 'a', 'h', 'u'};

    /* tạo chuỗi giới thiệu */
    static
    {
        // Runs once when the class is first loaded, so GameLoop.instance must already exist and
        // return a Dalvivia midlet by then; otherwise class initialization fails.
        Dalvivia midlet = (Dalvivia)GameLoop.instance.getMidlet();
        String chuoi;
        // Null when the descriptor lacks this attribute; the text then shows 1.0.0.
        String vs = midlet.getAppProperty("MIDlet-Version");
        chuoi = "$Yahu\n$Version " +
                (vs == null ? "1.0.0" : vs) +
                "\n \n" +
                "Yahu được phát triển bởi Example Dev\n" +
                "Yahoo: example.dev\n" +
                "Web: http://app.example\n \n" +
                "Yahu là phần mềm hoàn toàn miễn phí, tuy nhiên khi sử dụng Yahu qua điện thoại di động bạn có thể phải trả phí cho nhà cung cấp.\n" +
                "Soạn \"DOWN YAHU số_đt\" gửi 8000 để tặng cho bạn bè nhé. " +
                "Truy cập vào trang web: http://app.example để biết thêm chi tiết" +
                ".";
        
        aboutText = chuoi;
    }

    /** Thông tin giới thiệu chương trình */
    public final static String aboutText;
}
