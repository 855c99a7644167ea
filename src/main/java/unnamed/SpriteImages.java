/*
 * Loads PNG images from packed resources under /icons and keeps them as a singleton. A table pairs
 * each image name with a size. The matching ".bf" resource is read whole, its first 12 bytes are
 * skipped, and the rest is decoded only if its length equals the tabled size. The private
 * constructor, reached through getInstance, loads the gem, taskbar and time-bomb images once and
 * exposes them through getters. loadImage keeps the last requested name and its image in fields,
 * so asking for the same name again returns the cached image.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

/**
 * image 加载器
 */
public final class SpriteImages {

    // 文件名与其数据大小（字节）成对存放
    private static String[] fileSizes = new String[]{"boom.png", "497", "antique_0.png", "2264",
            "antique_1.png", "1992", "antique_2.png", "1711", "antique_3.png", "2072",
            "antique_4.png", "2032", "antique_5.png", "1770", "antique_6.png", "2110",
            "antique_7.png", "1711", "antique_8.png", "2134", "antiquebg_0.png", "25247",
            "antiquebg_1.png", "592", "antiquebg_2.png", "2508",

            "boomLight.png", "210", "booms.png", "2662", "boomtip.png", "178",
            "boomWord_0.png", "4453", "boomWord_1.png", "5251", "boomWord_2.png", "3373", "buttons.png", "2729",
            "coolWord_0.png", "2802", "coolWord_1.png", "3159", "curColor.png", "3564", "curSize.png", "1506",
            "dllogo.png", "2187", "gamebg_0.png", "33009", "gamelogo_0.png", "11745", "gamelogo_1.png", "12443",

            "gamelogo_2.png", "8974", "gameover.png", "2410", "gem.png", "9957", "gembws.png", "2463", "gemImages1.png", "2594"
            , "goodWord_0.png", "3061", "goodWord_1.png", "3130", "halo_0.png", "293", "halo_1.png", "1860", "halo_2.png", "3912", "help.png", "21263",

            "hsa_0.png", "496", "hsa_1.png", "472", "hsa_2.png", "446", "hylogo.png", "6408", "l_0.png", "2311", "l_1.png", "2066", "layer.png", "1095",
            "loadingWord.png", "604", "looktip.png", "178", "menubg_0.png", "26203", "menubg_1.png", "15426",

            "menubg_2.png", "1923", "menubg_3.png", "4761", "menubg_4.png", "723", "menuselectedbg.png", "5953",
            "menuword.png", "7642", "num_0.png", "2566", "num_1.png", "863", "num_2.png", "443", "num_3.png", "295", "num_4.png", "1276",
            "passalllayer_0.png", "7346", "passalllayer_1.png", "7346", "passalllayer_2.png", "10986",

            "passlayer.png", "7265", "passlayerNum.png", "2655",
            "pausebg.png", "8645", "pauseWord.png", "3731", "pp_0.png", "758", "pp_1.png", "929", "pp_2.png", "636", "schedule.png",
            "718", "scheduleBg.png", "2631", "scheduleUp.png", "8703",

            "schPoint.png", "4643", "score.png", "1341", "score_0.png", "1232", "score_1.png", "1246",
            "sound_0.png", "4755", "sound_1.png", "1149",
            "sound_2.png", "1139", "soundset.png", "6010", "taskbar.png", "4224", "teacher.png", "5382",
            "teacherside.png", "215", "timeBoom.png", "2438",
    };

    /**
     * Held in a field so the finally block can close it; it is replaced on each table match.
     */
    private InputStream stream = null;
    /**
     * Cache of one entry: the most recently requested name and its decoded image, reset whenever a
     * different name is asked for.
     */
    private Image image = null;
    private String lastName = "";

    private Image gemImage;
    private Image taskbarImage;

    private Image timeBoomImage;

    // 单例模式
    private static SpriteImages instance;
    /**
     * Each of the three names differs from the one before it, so each call decodes afresh;
     * afterwards the cache holds only timeBoom.png. A failed lookup leaves that field null.
     */
    private SpriteImages() {
        gemImage = loadImage("gem.png");
        this.taskbarImage = loadImage("taskbar.png");
        this.timeBoomImage = loadImage("timeBoom.png");
        System.gc();
    }

    /**
     * Lazy singleton without synchronization; the first call pays for decoding all three images.
     */
    public static SpriteImages getInstance() {
        if (instance == null) instance = new SpriteImages();
        return instance;
    }

    // 资源加载
    private Image loadImage(String name) {
        // Same name as last time: reuse the image if it was decoded; if the earlier attempt failed
        // (image null), fall through and load again.
        if (lastName.equals(name)) {
            if (image != null) {
                return image;
            }
        } else {
            // A new name drops the old cached image before loading, so its memory can be
            // reclaimed.
            lastName = name.trim();
            image = null;
            System.gc();
        }
        // Takes the base name before the first dot, so name must contain a dot or substring throws
        // here, outside the try. For example, "gem.png" gives "gem" and is read from
        // "/icons/gem.bf".
        String imgName = name.substring(0, name.indexOf("."));
        ByteArrayInputStream input = null;
        try {
            // Names sit at even indexes with their size at i+1; a name absent from the table ends
            // the loop and returns null.
            for (int i = 0; i < fileSizes.length; i += 2) {
                if (fileSizes[i].equals(name.trim())) {
                    stream = this.getClass().getResourceAsStream("/icons/" + imgName + ".bf");
                    ByteArrayOutputStream all = new ByteArrayOutputStream();
                    byte[] buffer = new byte[1024];
                    // Reads the whole resource into memory in chunks of up to 1024 bytes.
                    for (int n = stream.read(buffer); n != -1; n = stream.read(buffer)) {
                        all.write(buffer, 0, n);
                    }
                    // 文件头12字节，其后为图片数据
                    int fileSize = all.size() - 12;
                    String size = String.valueOf(fileSize);
                    // For example, gem.png lists 9957, so the resource must be 9969 bytes long,
                    // and bytes 12 through 9968 are decoded. Any other length returns null without
                    // decoding.
                    if (size.equals(fileSizes[i + 1])) {
                        byte[] bs = all.toByteArray();
                        input =
                         new ByteArrayInputStream(bs, 12, fileSize);
                        image = Image.createImage(input);
                        return image;
                    } else {
                        return null;
                    }

                }
            }
        } catch (Exception e) {
            // Any failure, including a missing resource (null stream) or undecodable data, is
            // logged and yields null.
            System.out.println("Pic.java createImage " + name + " : " + e.getMessage());
            return null;
        } finally {
            // Runs on every return path, including the early returns inside the loop.
            try {
                if (input != null) {
                    input.close();
                }
                if (stream != null) {
                    stream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
        return null;
    }

    public final Image getGemImage() {
        return gemImage;
    }

    public final Image getTaskbarImage() {
        return taskbarImage;
    }

    public final Image getTimeBoomImage() {
        return timeBoomImage;
    }
}
