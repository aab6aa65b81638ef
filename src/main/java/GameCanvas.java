/*
 * Holds the shared static state and helpers of a MIDP game canvas: a table of named integer
 * variables, text and image drawing routines, a small parser for script parameters and conditions,
 * random helpers and lookups into level layout byte tables. Script text goes through getParam and
 * getNthToken into getIntParam, getBoolParam and evaluateCondition, which resolve names against
 * varNames, varValues and varHashes. varHashes is filled only when a GameCanvas is constructed, so
 * name lookups need an instance to exist first. The drawing helpers reset the clip to screenWidth
 * by screenHeight and fall back on borderImages and tileImage, all of which other code must set
 * before drawing; splitImage also depends on detectTransparentColor having run.
 */
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends Canvas
{

    /**
     * Static mode value shared with other code; this class only declares it.
     */
    public static int screenMode = 0;
    /**
     * Set by findLabelIndex to the position in labels of the last label found; it keeps its old
     * value when no label matches.
     */
    public static int matchIndex = 0;
    public static int frameCounter = 0;
    /**
     * Script label lines, each stored with a trailing colon (for example "start:"), which
     * findLabelIndex searches.
     */
    public static Vector labels = null;
    /**
     * Names of the script variables; index i here pairs with varValues[i] and varHashes[i], so all
     * three arrays must stay the same length and order.
     */
    public static String varNames[]=new String[374];
    static {
    	varNames[0]="s";
		varNames[1]="gs";
		varNames[2]="ark1";
		varNames[3]="ark2";
		varNames[4]="ark3";
		varNames[5]="ark4";
		varNames[6]="ark5";
		varNames[7]="ark6";
		varNames[8]="ark7";
		varNames[9]="ark8";
		varNames[10]="ark9";
		varNames[11]="ark10";
		varNames[12]="ark11";
		varNames[13]="ark12";
		varNames[14]="ark13";
		varNames[15]="ark14";
		varNames[16]="ark15";
		varNames[17]="ark16";
		varNames[18]="ark17";
		varNames[19]="ark18";
		varNames[20]="ark19";
		varNames[21]="ark20";
		varNames[22]="ark21";
		varNames[23]="ark22";
		varNames[24]="ark23";
		varNames[25]="ark24";
		varNames[26]="ark25";
		varNames[27]="ark26";
		varNames[28]="ark27";
		varNames[29]="ark28";
		varNames[30]="ark29";
		varNames[31]="ark30";
		varNames[32]="ark31";
		varNames[33]="ark32";
		varNames[34]="ark33";
		varNames[35]="ark34";
		varNames[36]="ark35";
		varNames[37]="ark36";
		varNames[38]="ark37";
		varNames[39]="ark38";
		varNames[40]="ark39";
		varNames[41]="ark40";
		varNames[42]="ark41";
		varNames[43]="ark42";
		varNames[44]="ark43";
		varNames[45]="ark44";
		varNames[46]="ark45";
		varNames[47]="ark46";
		varNames[48]="ark47";
		varNames[49]="ark48";
		varNames[50]="ark49";
		varNames[51]="ark50";
		varNames[52]="ark51";
		varNames[53]="ark52";
		varNames[54]="ark53";
		varNames[55]="ark54";
		varNames[56]="ark55";
		varNames[57]="ark56";
		varNames[58]="ark57";
		varNames[59]="ark58";
		varNames[60]="ark59";
		varNames[61]="ark60";
		varNames[62]="ark61";
		varNames[63]="ark62";
		varNames[64]="ark63";
		varNames[65]="ark64";
		varNames[66]="ark65";
		varNames[67]="ark66";
		varNames[68]="ark67";
		varNames[69]="ark68";
		varNames[70]="ark69";
		varNames[71]="ark70";
		varNames[72]="ark71";
		varNames[73]="ark72";
		varNames[74]="ark73";
		varNames[75]="ark74";
		varNames[76]="ark75";
		varNames[77]="ark76";
		varNames[78]="ark77";
		varNames[79]="ark78";
		varNames[80]="ark79";
		varNames[81]="ark80";
		varNames[82]="ark81";
		varNames[83]="ark82";
		varNames[84]="ark83";
		varNames[85]="ark84";
		varNames[86]="ark85";
		varNames[87]="ark86";
		varNames[88]="ark87";
		varNames[89]="ark88";
		varNames[90]="ark89";
		varNames[91]="ark90";
		varNames[92]="ark91";
		varNames[93]="ark92";
		varNames[94]="ark93";
		varNames[95]="ark94";
		varNames[96]="ark95";
		varNames[97]="ark96";
		varNames[98]="ark97";
		varNames[99]="ark98";
		varNames[100]="ark99";
		varNames[101]="ark100";
		varNames[102]="ark101";
		varNames[103]="ark102";
		varNames[104]="ark103";
		varNames[105]="ark104";
		varNames[106]="ark105";
		varNames[107]="ark106";
		varNames[108]="ark107";
		varNames[109]="ark108";
		varNames[110]="ark109";
		varNames[111]="ark110";
		varNames[112]="ark111";
		varNames[113]="ark112";
		varNames[114]="ark113";
		varNames[115]="ark114";
		varNames[116]="ark115";
		varNames[117]="ark116";
		varNames[118]="ark117";
		varNames[119]="ark118";
		varNames[120]="ark119";
		varNames[121]="ark120";
		varNames[122]="ark121";
		varNames[123]="ark122";
		varNames[124]="ark123";
		varNames[125]="ark124";
		varNames[126]="ark125";
		varNames[127]="ark126";
		varNames[128]="ark127";
		varNames[129]="ark128";
		varNames[130]="ark129";
		varNames[131]="ark130";
		varNames[132]="ark131";
		varNames[133]="ark132";
		varNames[134]="ark133";
		varNames[135]="ark134";
		varNames[136]="ark135";
		varNames[137]="ark136";
		varNames[138]="ark137";
		varNames[139]="ark138";
		varNames[140]="ark139";
		varNames[141]="ark140";
		varNames[142]="ark141";
		varNames[143]="ark142";
		varNames[144]="ark143";
		varNames[145]="ark144";
		varNames[146]="ark145";
		varNames[147]="ark146";
		varNames[148]="ark147";
		varNames[149]="ark148";
		varNames[150]="ark149";
		varNames[151]="ark150";
		varNames[152]="ark151";
		varNames[153]="ark152";
		varNames[154]="ark153";
		varNames[155]="ark154";
		varNames[156]="ark155";
		varNames[157]="ark156";
		varNames[158]="ark157";
		varNames[159]="ark158";
		varNames[160]="ark159";
		varNames[161]="ark160";
		varNames[162]="ark161";
		varNames[163]="ark162";
		varNames[164]="ark163";
		varNames[165]="ark164";
		varNames[166]="ark165";
		varNames[167]="ark166";
		varNames[168]="ark167";
		varNames[169]="ark168";
		varNames[170]="ark169";
		varNames[171]="ark170";
		varNames[172]="ark171";
		varNames[173]="ark172";
		varNames[174]="ark173";
		varNames[175]="ark174";
		varNames[176]="ark175";
		varNames[177]="ark176";
		varNames[178]="ark177";
		varNames[179]="ark178";
		varNames[180]="ark179";
		varNames[181]="ark180";
		varNames[182]="ark181";
		varNames[183]="ark182";
		varNames[184]="ark183";
		varNames[185]="ark184";
		varNames[186]="ark185";
		varNames[187]="ark186";
		varNames[188]="ark187";
		varNames[189]="ark188";
		varNames[190]="ark189";
		varNames[191]="ark190";
		varNames[192]="ark191";
		varNames[193]="ark192";
		varNames[194]="ark193";
		varNames[195]="ark194";
		varNames[196]="ark195";
		varNames[197]="ark196";
		varNames[198]="ark197";
		varNames[199]="ark198";
		varNames[200]="ark199";
		varNames[201]="ark200";
		varNames[202]="ark201";
		varNames[203]="ark202";
		varNames[204]="ark203";
		varNames[205]="ark204";
		varNames[206]="ark205";
		varNames[207]="ark206";
		varNames[208]="ark207";
		varNames[209]="ark208";
		varNames[210]="ark209";
		varNames[211]="ark210";
		varNames[212]="ark211";
		varNames[213]="ark212";
		varNames[214]="ark213";
		varNames[215]="ark214";
		varNames[216]="ark215";
		varNames[217]="ark216";
		varNames[218]="ark217";
		varNames[219]="ark218";
		varNames[220]="ark219";
		varNames[221]="ark220";
		varNames[222]="ark221";
		varNames[223]="ark222";
		varNames[224]="ark223";
		varNames[225]="ark224";
		varNames[226]="ark225";
		varNames[227]="ark226";
		varNames[228]="ark227";
		varNames[229]="ark228";
		varNames[230]="ark229";
		varNames[231]="ark230";
		varNames[232]="ark231";
		varNames[233]="ark232";
		varNames[234]="ark233";
		varNames[235]="ark234";
		varNames[236]="ark235";
		varNames[237]="ark236";
		varNames[238]="ark237";
		varNames[239]="ark238";
		varNames[240]="ark239";
		varNames[241]="ark240";
		varNames[242]="ark241";
		varNames[243]="ark242";
		varNames[244]="ark243";
		varNames[245]="ark244";
		varNames[246]="ark245";
		varNames[247]="ark246";
		varNames[248]="ark247";
		varNames[249]="ark248";
		varNames[250]="ark249";
		varNames[251]="ark250";
		varNames[252]="ark251";
		varNames[253]="ark252";
		varNames[254]="ark253";
		varNames[255]="ark254";
		varNames[256]="ark255";
		varNames[257]="ark256";
		varNames[258]="ark257";
		varNames[259]="ark258";
		varNames[260]="ark259";
		varNames[261]="ark260";
		varNames[262]="ark261";
		varNames[263]="ark262";
		varNames[264]="ark263";
		varNames[265]="ark264";
		varNames[266]="ark265";
		varNames[267]="ark266";
		varNames[268]="ark267";
		varNames[269]="ark268";
		varNames[270]="ark269";
		varNames[271]="ark270";
		varNames[272]="ark271";
		varNames[273]="ark272";
		varNames[274]="ark273";
		varNames[275]="ark274";
		varNames[276]="ark275";
		varNames[277]="ark276";
		varNames[278]="ark277";
		varNames[279]="ark278";
		varNames[280]="ark279";
		varNames[281]="ark280";
		varNames[282]="ark281";
		varNames[283]="ark282";
		varNames[284]="ark283";
		varNames[285]="ark284";
		varNames[286]="ark285";
		varNames[287]="ark286";
		varNames[288]="ark287";
		varNames[289]="ark288";
		varNames[290]="ark289";
		varNames[291]="ark290";
		varNames[292]="ark291";
		varNames[293]="ark292";
		varNames[294]="ark293";
		varNames[295]="ark294";
		varNames[296]="ark295";
		varNames[297]="ark296";
		varNames[298]="ark297";
		varNames[299]="ark298";
		varNames[300]="ark299";
		varNames[301]="ark300";
		varNames[302]="ark301";
		varNames[303]="ark302";
		varNames[304]="ark303";
		varNames[305]="ark304";
		varNames[306]="ark305";
		varNames[307]="ark306";
		varNames[308]="ark307";
		varNames[309]="ark308";
		varNames[310]="ark309";
		varNames[311]="ark310";
		varNames[312]="ark311";
		varNames[313]="ark312";
		varNames[314]="ark313";
		varNames[315]="ark314";
		varNames[316]="ark315";
		varNames[317]="ark316";
		varNames[318]="ark317";
		varNames[319]="ark318";
		varNames[320]="ark319";
		varNames[321]="ark320";
		varNames[322]="ark321";
		varNames[323]="ark322";
		varNames[324]="ark323";
		varNames[325]="ark324";
		varNames[326]="ark325";
		varNames[327]="ark326";
		varNames[328]="ark327";
		varNames[329]="ark328";
		varNames[330]="ark329";
		varNames[331]="ark330";
		varNames[332]="ark331";
		varNames[333]="ark332";
		varNames[334]="ark333";
		varNames[335]="ark334";
		varNames[336]="ark335";
		varNames[337]="ark336";
		varNames[338]="ark337";
		varNames[339]="ark338";
		varNames[340]="ark339";
		varNames[341]="ark340";
		varNames[342]="ark341";
		varNames[343]="ark342";
		varNames[344]="ark343";
		varNames[345]="ark344";
		varNames[346]="ark345";
		varNames[347]="ark346";
		varNames[348]="ark347";
		varNames[349]="ark348";
		varNames[350]="ark349";
		varNames[351]="ark350";
		varNames[352]="ark351";
		varNames[353]="ark352";
		varNames[354]="ark353";
		varNames[355]="ark354";
		varNames[356]="ark355";
		varNames[357]="ark356";
		varNames[358]="ark357";
		varNames[359]="ark358";
		varNames[360]="ark359";
		varNames[361]="ark360";
		varNames[362]="R1";
		varNames[363]="R2";
		varNames[364]="R3";
		varNames[365]="R4";
		varNames[366]="R5";
		varNames[367]="xz0";
		varNames[368]="xz1";
		varNames[369]="bx";
		varNames[370]="chuansong1";
		varNames[371]="chuansong2";
		varNames[372]="chuansong3";
		varNames[373]="chuansong4";
    }
    /**
     * Static initializers run in textual order, so this length is read only after the static block
     * above has filled varNames; moving this line above that block would not change the length,
     * but the arrays sized from it must stay below the array they mirror.
     */
    public static int varCount = GameCanvas.varNames.length;
    /**
     * Current integer value of each named variable, all starting at zero; getVarValue and
     * getIntParam read from here.
     */
    public static int varValues[] = new int[varCount];
    /**
     * Hash of each lowercased name in varNames, filled by initHashes from the constructor; until
     * then every entry is zero.
     */
    private static int varHashes[] = new int[varCount];
    /**
     * Screen size used by drawPanel and tileImage to reset the clip after drawing; both stay zero
     * until other code assigns them.
     */
    public static int screenWidth, screenHeight;
    public static int defaultWidth = 178;
    public static int defaultHeight = 134;
    public static int defaultSpeed = 134;
    public static int defaultLimit = 134;

    static final Font bigFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
    static final Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    /**
     * Line height of the small font, computed once at class load.
     */
    static final int smallFontHeight = smallFont.getHeight();
    /**
     * Stored tick length for other code to read; nothing here uses it.
     */
    public static int tickInterval = 60;

    static int colorLight = 0xf0e498;
    static int colorWhite = 0xffffff;
    static int colorBlack = 0;
    static int colorRed = 0xff0000;
    static int colorGreen = 0x00ff00;
    static int colorBlue = 0x0000ff;
    static int colorYellow = 0xffff00;
    /**
     * White XOR red clears the red channel, giving 0x00FFFF.
     */
    static int colorCyan = colorWhite ^ colorRed;


    /**
     * Pixel value that splitImage makes fully transparent; the initial -1 equals opaque white
     * 0xFFFFFFFF until detectTransparentColor replaces it.
     */
    private static int transparentColor = -1;


    // Reads the pixel of a blank image to learn which colour the device uses as background
    static void detectTransparentColor() {
        try {
            // A newly created mutable image is blank, so its one pixel shows the colour the device
            // fills it with.
            Image img = Image.createImage(1, 1);
            int argb[] = new int[img.getWidth() * img.getHeight()];
            img.getRGB(argb, 0, img.getWidth(), 0, 0, img.getWidth(), img.getHeight());
            transparentColor = argb[0];
            // An opaque black reading is replaced by opaque white, so the value splitImage clears
            // is then white.
            if (transparentColor == 0xFF000000) {
                transparentColor = 0xFFFFFFFF;
            }
        } catch (Exception e) {
        }
    }


    static boolean paused = false;
    static boolean gameOver = false;
    static boolean soundEnabled = false;
    static boolean inMenu = false;
    static boolean loaded = false;
    static Random random = new Random();

    public static String message = "";
    /**
     * Single shared player; playMusic, stopMusic and playDefaultMusic all act on this instance.
     */
    public static MusicPlayer musicPlayer = MusicPlayer.getInstance();
    private static boolean initialized = false;
    /**
     * Number of values per row in getLevelValue, which sizes its local array.
     */
    private static int tierCount = 3;


    /**
     * Building the first canvas fills varHashes, which every variable lookup compares against.
     */
    public GameCanvas() {
        initHashes();
    }

    private static void initHashes() {
        // Runs over the whole array on every construction; recomputing gives the same hashes, so
        // extra instances change nothing.
        for (int i = 0; i < varHashes.length; i++) {
            varHashes[i] = hashName(varNames[i]);
        }
    }

    /**
     * Hashes the lowercased name, so "Ark1" and "ark1" give the same value and variable lookups
     * ignore case.
     */
    private static int hashName(String s) {
        return s.toLowerCase().hashCode();
    }

    /**
     * Draws nothing; all drawing here goes through the static helpers, which take the Graphics to
     * use.
     */
    protected void paint(Graphics g) {
    }

    /**
     * Returns true when keyCode equals KEY_NUM5 or either of the RIGHT and DOWN constants; any
     * other value gives false.
     */
    public static boolean isActionKey(int keyCode) {
        if (keyCode == Canvas.KEY_NUM5 || keyCode == Canvas.RIGHT || keyCode == Canvas.DOWN) {
            return true;
        }
        return false;
    }


    /**
     * Null or empty input is ignored, so the message shown before stays in place.
     */
    public static void setMessage(String string) {
        if (string != null && string.compareTo("") != 0) {
            message = string;
        }
    }

    /**
     * Starts the named tune only when the player reports playing == 0, so a call while music runs
     * has no effect; -1 is passed as the second argument to play.
     */
    public static void playMusic(String fn) {
        if (fn != null && fn.compareTo("") != 0) {
            if (musicPlayer.playing == 0) musicPlayer.play(fn, -1);
        }
    }

    /**
     * Stops only when the player's volume is above zero and it reports playing == 1; otherwise the
     * call does nothing.
     */
    public static void stopMusic() {
        if (MusicPlayer.volume > 0 && musicPlayer.playing == 1) {
            musicPlayer.stop();
        }
    }

    /**
     * Same start rule as playMusic, with a fixed resource path.
     */
    public static void playDefaultMusic() {
        if (musicPlayer.playing == 0) musicPlayer.play("/xiaoguai.mid", -1);
    }


    /**
     * With sharp set, frontColor is drawn at four one-pixel offsets (left, right, up, down) to
     * form an outline, then backColor is drawn over the centre; without it only the backColor text
     * appears.
     */
    public static void drawShadowedText(Graphics g, String string, int x, int y, int frontColor, int backColor, boolean sharp) {
        if (sharp) {
            g.setColor(frontColor);
            g.drawString(string, x - 1, y, Graphics.TOP | Graphics.LEFT);
            g.drawString(string, x + 1, y, Graphics.TOP | Graphics.LEFT);
            g.drawString(string, x, y - 1, Graphics.TOP | Graphics.LEFT);
            g.drawString(string, x, y + 1, Graphics.TOP | Graphics.LEFT);
        }
        g.setColor(backColor);
        g.drawString(string, x, y, Graphics.TOP | Graphics.LEFT);

    }

    public static int getStringWidth(String text, Font fnt) {
        return fnt.stringWidth(text);
    }

    // Loads the ".i" resource that shares the base name of the given file
    public static Image loadImage(String src) {
        // Cuts at the first dot, so "/img/hero.png" becomes "/img/hero.i"; a path with a dot in a
        // folder name would be cut at that folder.
        int p = src.indexOf(".");
        String mask = "";
        if (p >= 0) {
            mask = src.substring(0, p);
            mask = mask + ".i";
        }

        Image ret = null;
        try {
            // Any failure to load leaves ret null, so callers must handle a null image; drawImage
            // and drawSpriteFrame already skip null.
            ret = Image.createImage(mask);
        } catch (Exception e) {
        }
        return ret;
    }

    /**
     * Builds rows*cols tiles of width by height; source pixels beyond a whole tile on the right or
     * bottom are dropped by the integer division.
     */
    public static Image[] splitImage(Image source, int width, int height) {
        int cols = source.getWidth() / width;
        int rows = source.getHeight() / height;
        int pos = 0;
        Image imgs[] = new Image[rows * cols];
        int argb[] = null;

        for (int i = 0; i < imgs.length; i++, pos -= width) {
            // Each tile is first drawn into a mutable image so its pixels can be read back with
            // getRGB.
            imgs[i] = Image.createImage(width, height);
            int x = pos % (cols * width);
            int y = pos / (cols * width) * height;
            imgs[i].getGraphics().drawImage(source, x, y, Graphics.TOP | Graphics.LEFT);
            argb = new int[width * height];
            imgs[i].getRGB(argb, 0, width, 0, 0, width, height);
            // Pixels equal to transparentColor become fully transparent (alpha 0); every other
            // pixel keeps its value.
            for (int j = 0; j < argb.length; j++) {
                if (argb[j] == transparentColor) {
                    argb[j] = 0x00000000;
                }
            }
            // Rebuilds the tile with alpha processing enabled so the cleared pixels stay
            // transparent when drawn.
            imgs[i] = Image.createRGBImage(argb, width, height, true);
        }

        return imgs;
    }


    /**
     * Skips a null image instead of throwing, and draws at TOP|LEFT.
     */
    public static void drawImage(Graphics g, Image img, int x, int y) {
        if (img == null) {
            return;
        }
        g.drawImage(img, x, y, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Copies the source rectangle untransformed (transform 0); MIDP treats anchor 0 as TOP|LEFT.
     */
    public static void drawImageRegion(Graphics g, Image img, int fx, int fy, int cx, int cy, int dir, int x, int y, int p) {
        g.drawRegion(img, fx, fy, cx, cy, 0, x, y, 0);
    }

    // Draws frame n of a sheet laid out col frames per row
    public static void drawSpriteFrame(Graphics g, Image img, int dx, int dy, int cw, int ch, int n, int col, int tcol) {
        if (img == null) {
            return;
        }
        int w = cw;
        int h = ch;
        // Frame n sits at column n % col and row n / col; for example n=7, col=3 and 16x16 frames
        // give source origin (16, 32).
        g.drawRegion(img, n % col * w, n / col * h, w, h, 0, dx, dy, 0);
    }

    /**
     * Draws a nine-piece frame: imgs[0], [2], [6] and [8] are the corners, [1] and [7] the top and
     * bottom edges, [3] and [5] the left and right edges, and [4] the centre fill, as their
     * placement below shows.
     */
    public static void drawPanel(Graphics g, Image imgs[], int x, int y, int width, int height, boolean sharp) {
        // A null array falls back to borderImages, which must already be loaded; the tileImage
        // backdrop is drawn only in that case and only when sharp is false.
        if (imgs == null) {
            imgs = borderImages;
            if (!sharp) {
                tileImage(g, tileImage, x + 1, y + 1, width - 2, height - 2);
            }
        }
        // Panels of 8 pixels or less in either direction get no centre fill, side edges or
        // corners; only the top and bottom edges are drawn.
        if (width > 8 && height > 8) {
            g.setClip(x + 3, y + 3, width - 6, height - 6);
            // The inner clip keeps the centre tiles 3 pixels inside the border; its column step
            // uses imgs[1]'s width while the row step uses imgs[4]'s height.
            for (int i = 0; i < width / imgs[4].getWidth(); i++) {
                for (int j = 0; j < height / imgs[4].getHeight(); j++) {
                    drawImage(g, imgs[4], x + imgs[1].getWidth() * i, y + imgs[4].getHeight() * j);
                }
            }
        }

        g.setClip(x - 3, y, width - 4, height);
        // The +1 adds a tile so a partial width is still covered; the clip set above trims the
        // overflow.
        for (int i = 0; i < width / imgs[1].getWidth() + 1; i++) {
            drawImage(g, imgs[1], x + imgs[1].getWidth() * i + 4, y);
            drawImage(g, imgs[7], x + imgs[1].getWidth() * i + 4, y + height - imgs[7].getHeight());
        }

        if (width > 8 && height > 8) {
            g.setClip(x, y + 3, width, height - 6);
            for (int j = 0; j < height / imgs[3].getHeight() + 1; j++) {
                drawImage(g, imgs[3], x, y + imgs[3].getHeight() * j);
                drawImage(g, imgs[5], x + width - imgs[5].getWidth(), y + imgs[5].getHeight() * j);
            }
        }
        // Corners are drawn last under the full-screen clip so they cover the ends of the edge
        // strips.
        if (width > 8 && height > 8) {
            g.setClip(0, 0, screenWidth, screenHeight);
            drawImage(g, imgs[0], x, y);
            drawImage(g, imgs[2], x + width - imgs[2].getWidth(), y);
            drawImage(g, imgs[6], x, y + height - imgs[6].getHeight());
            drawImage(g, imgs[8], x + width - imgs[8].getWidth(), y + height - imgs[8].getHeight());
        }

        // Leaves the full-screen clip in place for whatever draws next; this needs screenWidth and
        // screenHeight to be set.
        g.setClip(0, 0, screenWidth, screenHeight);
    }

    public static void tileImage(Graphics g, Image img, int x, int y, int width, int height) {
        if (img == null) {
            // A null argument falls back to the shared tileImage.
            img = tileImage;
        }

        g.setClip(x, y, width, height);
        // Draws one extra row and column so partial tiles cover the area; for example width 50
        // with a 16-pixel tile draws 50/16+1 = 4 columns (64 pixels), cut to 50 by the clip.
        for (int j = 0; j < height / img.getHeight() + 1; j++) {
            for (int i = 0; i < width / img.getWidth() + 1; i++) {
                drawImage(g, img, x + img.getWidth() * i, y + img.getHeight() * j);
            }
        }
        g.setClip(0, 0, screenWidth, screenHeight);
    }

    /**
     * Splits text into lines whose small-font width stays under width, also breaking at each '\n';
     * the newline itself is left out of both lines.
     */
    public static String[] wrapText(String string, int width) {
        int start = 0;
        int end = 0;
        int lineWidth = 0;
        Vector lines = new Vector(90);

        for (int i = 0; i < string.length(); i++) {
            lineWidth += smallFont.charWidth(string.charAt(i));
            // A line ends at the character that reaches the width, and that character opens the
            // next line.
            if (lineWidth >= width || string.charAt(i) == '\n') {
                end = i;
                lines.addElement(new String(string.substring(start, end)));
                start = i;
                // When the break was a newline, the next line starts after it.
                if (string.charAt(start) == '\n') {
                    start++;
                }
                lineWidth = start == i ? smallFont.charWidth(string.charAt(i)) : 0;
            }
        }
        // Whatever follows the last break becomes the final line; end is still 0 when no break
        // happened, so the whole string becomes one line.
        if (end < string.length()) {
            if (string.charAt(end) == '\n') {
                end++;
            }
            lines.addElement(new String(string.substring(end, string.length())));
        }
        String a[] = new String[lines.size()];
        for (int i = 0; i < lines.size(); i++) {
            a[i] = (String) lines.elementAt(i);
        }
        return a;

    }

    // Returns the n-th (1-based) piece of string split by separator
    public static String getNthToken(String string, int n, String separator) {
        int start = 0;
        // First pass finds where token n starts: for n=1 that is 0, otherwise just after separator
        // n-1, or -1 when there are fewer separators.
        if (n != 1) {
            int now = 0;
            int count = 1;
            for (; ; ) {
                int i = string.indexOf(separator, now);
                count++;
                if (i == -1) {
                    start = -1;
                    break;
                }
                now = i + separator.length();
                if (count == n) {
                    start = now;
                    break;
                }
            }
        }

        int endPos = 0;
        int from = 0;
        int count = 0;
        // Second pass finds where token n ends: at separator n, or at the end of the string when
        // there are fewer.
        for (; ; ) {
            int i = string.indexOf(separator, from);
            count++;
            if (i == -1) {
                endPos = string.length();
                break;
            }
            if (count == n) {
                endPos = i;
                break;
            }
            from = i + separator.length();
        }
        // Example with "a,b,c," and n=2: the start is 2 and the end is 3, giving "b". When n is
        // larger than the token count the start is -1 and substring throws, which getParam turns
        // into null.
        return new String(string.substring(start, endPos));

    }

    /**
     * Returns 0 for null, empty or non-numeric text, so callers cannot tell 0 from a bad value.
     */
    public static int parseIntOrZero(String input) {
        try {
            return Integer.parseInt(input);
        } catch (Exception e) {
            return 0;
        }
    }


    /**
     * Decodes one-, two- and three-byte UTF-8 forms: a set 0x80 bit marks a multi-byte lead, and a
     * set 0x20 bit in it picks the three-byte form.
     */
    public static String decodeUtf8(byte[] codedChars, int offset, int length) {
        // Each input byte yields at most one char, so this buffer is always big enough.
        char[] chars = new char[length << 1];
        int i = 0;
        int count = 0;
        try {
            while (i < length) {
                char c;
                if ((codedChars[i + offset] & 0x80) != 0) {
                    if ((codedChars[i + offset] & 0x20) != 0) {
                        c = (char) (((codedChars[i + offset] & 0xF) << 12)
                                + ((codedChars[i + 1 + offset] & 0x3F) << 6)
                                + (codedChars[i + 2 + offset] & 0x3F));
                        i += 3;
                    } else {
                        c = (char) (((codedChars[i + offset] & 0x1F) << 6) + (codedChars[i + 1 + offset] & 0x3F));
                        i += 2;
                    }
                } else {
                    c = (char) codedChars[i + offset];
                    i++;
                }
                chars[count++] = c;
            }
        } catch (Exception e) {
        }

        String result = new String(chars, 0, count);
        return result;
    }


    /**
     * Joins four bytes big-endian; {0, 0, 1, 2} gives 258. The array needs at least four entries.
     */
    public static int readInt(byte[] b) {
        return ((b[0] & 0xFF) << 24) + ((b[1] & 0xFF) << 16) + ((b[2] & 0xFF) << 8) + (b[3] & 0xFF);
    }

    // Returns the n-th comma separated parameter after the first character of code
    public static String getParam(String code, int n) {
        try {
            // The first character (the command letter) is dropped and the rest trimmed; example "m
            // 5,ark3,true" becomes "5,ark3,true".
            code = (new String(code.substring(1, code.length())).trim());

            if (code.length() <= 0) {
                return null;
            }
            // The added trailing comma makes the last parameter end with a separator like the
            // others.
            code = code + ",";

            // With n 1-based, n=2 in the example above gives "ark3"; an out-of-range n throws
            // inside getNthToken and is returned here as null.
            code = getNthToken(code, n, ",");
        } catch (Exception x) {
            return null;
        }
        return code;
    }

    /**
     * True only when the parameter equals "true" ignoring case; a missing parameter hits the null
     * from getParam and gives false.
     */
    public final boolean getBoolParam(String string, int param) {
        try {
            String test = getParam(string, param).toLowerCase();
            if (test.compareTo("true") == 0) {
                return true;
            } else {
                return false;
            }
        } catch (Exception x) {

        }
        return false;
    }

    public final int getIntParam(String str, int n) {
        try {
            // A parameter naming a variable returns that variable's value; otherwise it is parsed
            // as an integer, and any failure gives 0.
            String v = getParam(str, n).trim();
            int index = findVarIndex(v);
            if (index >= 0)
                return getVarValue(v);
            return parseIntOrZero(getParam(str, n));
        } catch (Exception e) {
            return 0;
        }
    }

    public final static int findVarIndex(String name) {
        // Compares hashes only, so names are matched ignoring case; the hash of name is recomputed
        // on every pass of the loop.
        for (int i = 0; i < varCount; i++) {
            int hash = hashName(name);
            if (varHashes[i] == hash) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Same hash match as findVarIndex, but returns the stored value; unknown names give 0, the
     * same as a variable holding 0.
     */
    public final static int getVarValue(String name) {
        for (int i = 0; i < varCount; i++) {
            int hash = hashName(name);
            if (varHashes[i] == hash) {
                return varValues[i];
            }
        }
        return 0;
    }

    /**
     * Labels are compared ignoring case with a colon added, so "Loop" matches the stored "loop:";
     * the first match wins.
     */
    public static void findLabelIndex(String l) {
        for (int i = 0; i < labels.size(); i++) {
            String string = (String) labels.elementAt(i);
            if (string.toLowerCase().compareTo(l.toLowerCase() + ":") == 0) {
                matchIndex = i;
                return;
            }
        }
    }

    public final boolean evaluateCondition(String string) {
        // A condition with no && or || is one comparison such as "ark5]3"; otherwise it is split
        // and each side evaluated recursively.
        int andPos = string.indexOf("&&");
        int orPos = string.indexOf("||");
        if (andPos < 0 && orPos < 0) {
            // The operator is the first of these, in list order, that occurs anywhere in the text,
            // not the leftmost one: ']' means >= and '[' means <=.
            String operators[] = {"<", "=", ">", "!", "]", "["};

            boolean result = true;

            int i;
            int operator = 0;
            int pos = 0;
            for (i = 0; i < operators.length; i++) {
                if ((pos = string.indexOf(operators[i])) >= 0) {
                    operator = i;
                    break;
                }
            }

            // no comparison operator found
            if (pos < 0) {
                return false;
            }

            // Everything before the operator is looked up as a variable name; an unknown name
            // reads as 0.
            int v = getVarValue(string.substring(0, pos));

            int test = 0;
            // The right side may be a variable name or a number; example "ark1>ark2" compares the
            // two values, while "ark1>7" compares with 7.
            String right = string.substring(pos + 1, string.length());
            if (findVarIndex(right) == -1) {
                test = parseIntOrZero(string.substring(pos + 1, string.length()));
            } else {
                test = getVarValue(right);
            }

            switch (operator) {
                case 0://<
                    if (v < test) {
                        result = true;
                    } else {
                        return false;
                    }
                    break;
                case 1://=
                    if (v == test) {
                        result = true;
                    } else {
                        return false;
                    }
                    break;
                case 2://>
                    if (v > test) {
                        result = true;
                    } else {
                        return false;
                    }
                    break;
                case 3://!
                    if (v != test) {
                        result = true;
                    } else {
                        return false;
                    }
                    break;
                case 5://[
                    if (v <= test) {
                        result = true;
                    } else {
                        return false;
                    }
                    break;
                case 4://]
                    if (v >= test) {
                        result = true;
                    } else {
                        return false;
                    }
                    break;
            }
            return result;
        }

        // The first && splits before any ||, so "a=1||b=2&&c=3" becomes ("a=1||b=2") and ("c=3"),
        // making && bind looser than ||.
        String test1 = null;
        String test2 = null;
        // An operator at position 0 fails the > 0 test and falls through to false.
        if (andPos > 0) {
            test1 = string.substring(0, andPos).trim();
            test2 = string.substring(andPos + 2, string.length()).trim();
            if (evaluateCondition(test1) && evaluateCondition(test2)) {
                return true;
            }
            return false;
        }
        if (orPos > 0) {
            test1 = string.substring(0, orPos).trim();
            test2 = string.substring(orPos + 2, string.length()).trim();
            if (evaluateCondition(test1) || evaluateCondition(test2)) {
                return true;
            }
            return false;
        }
        return false;
    }


    // Picks an index by weights out of 10000, a[0] being the weight of index 0
    static int pickWeightedIndex(int a[]) {
        // Null or single-entry arrays always give index 0.
        if (a == null) {
            return 0;
        }
        if (a.length <= 1) {
            return 0;
        }

        // v is spread over 0..9999, matching weights that total 10000.
        int v = Math.abs(random.nextInt());
        v = v % 10000;

        if (v < a[0]) {
            return 0;
        }

        // Running totals are summed in a copy, so the caller's array is left unchanged; example
        // {5000, 3000, 2000} with v=6000 passes 5000, then meets 8000 and returns 1.
        int b[] = new int[a.length];
        System.arraycopy(a, 0, b, 0, a.length);
        int i;
        for (i = 1; i < b.length; i++) {
            b[i] += b[i - 1];
            if (v < b[i]) {
                return i;
            }
        }
        // Weights that add up to less than v send the remainder to the last index.
        return a.length - 1;
    }

    /**
     * Returns a value from min up to but not including max; randomInRange(3, 7) gives 3 to 6, and
     * max <= min gives min.
     */
    static int randomInRange(int min, int max) {
        if (max - min <= 0) {
            return min;
        }
        int v = min + (Math.abs(random.nextInt()) % (max - min));
        return v;
    }


    // True with a chance of i out of 10000
    public static boolean rollChance(int i) {
        // The chance is clamped to 0..10000, so 0 is never true and 10000 is always true; 2500 is
        // true about one time in four.
        if (i < 0)
            i = 0;
        if (i > 10000)
            i = 10000;
        int r = Math.abs(random.nextInt());
        if (i > r % 10000)
            return true;
        else
            return false;
    }

    /**
     * A negative level selects column 0 of the chosen row and any other level selects column 1.
     */
    static int getLevelValue(int index, int level) {
        int ret;
        if (level < 0) {
            ret = 0;
        } else {
            ret = 1;
        }

        int v[] = new int[tierCount];
        // An index outside 0..6 leaves the row all zeros, so the result is 0.
        switch (index) {
            case 0:
                v[0] = 10;
                v[1] = 20;
                v[2] = 30;
                break;
            case 1:
                v[0] = 10;
                v[1] = 20;
                v[2] = 30;
                break;
            case 2:
                v[0] = 6;
                v[1] = 5;
                v[2] = 3;
                break;
            case 3:
                v[0] = 4;
                v[1] = 3;
                v[2] = 2;
                break;
            case 4:
                v[0] = 5;
                v[1] = 10;
                v[2] = 15;
                break;
            case 5:
                v[0] = 2;
                v[1] = 3;
                v[2] = 4;
                break;
            case 6:
                v[0] = 5;
                v[1] = 10;
                v[2] = 15;
                break;
        }

        return v[ret];
    }


    // Reads a big-endian 16-bit entry from the table
    public static int getLevelTileA(int row, int col) {
        // Entries are bytesPerEntry bytes each, stored row by row, and the position is moved one
        // entry further, skipping the table's first two bytes; example row 1, col 2 in table A
        // gives 1*35*2 + 2*2 + 2 = 76.
        int position = row * layoutColumnsA * bytesPerEntry + col * bytesPerEntry + bytesPerEntry;
        // The high byte is shifted up and the low byte masked to 0..255 before the two are joined.
        return levelLayoutA[position] << 8 | levelLayoutA[position + 1] & 0xff;
    }

    /**
     * Same layout as table A with 21 columns per row.
     */
    public static int getLevelTileB(int row, int col) {
        int position = row * layoutColumnsB * bytesPerEntry + col * bytesPerEntry + bytesPerEntry;
        return levelLayoutB[position] << 8 | levelLayoutB[position + 1] & 0xff;
    }

    /**
     * Same layout as table A with 7 columns per row.
     */
    public static int getLevelTileC(int row, int col) {
        int position = row * layoutColumnsC * bytesPerEntry + col * bytesPerEntry + bytesPerEntry;
        return levelLayoutC[position] << 8 | levelLayoutC[position + 1] & 0xff;
    }

    /**
     * Same layout as table A with 25 columns per row.
     */
    public static int getLevelTileD(int row, int col) {
        int position = row * layoutColumnsD * bytesPerEntry + col * bytesPerEntry + bytesPerEntry;
        return levelLayoutD[position] << 8 | levelLayoutD[position + 1] & 0xff;
    }

    public static byte brickWidth = 22;

    public static byte brickHeight = 70;

    /**
     * Raw level bytes loaded by other code; nothing here reads them.
     */
    static byte levelData[];

    /**
     * Columns per row of table A; bytesPerEntry is shared by all four tables.
     */
    private static byte layoutColumnsA = 35, bytesPerEntry = 2;
    /**
     * Must be loaded before any getLevelTileA call, or the lookup throws.
     */
    static byte levelLayoutA[];

    private static byte layoutColumnsB = 21;
    static byte levelLayoutB[];

    private static byte layoutColumnsC = 7;
    static byte levelLayoutC[];

    private static byte layoutColumnsD = 25;
    static byte levelLayoutD[];

    static String menuTexts[] = {"Map", "Battle", "Sound", "Exit"};
    static String helpTexts[];
    static String levelNames[];
    static String stageNames[];
    static String dialogTexts[];
    static String hintTexts[];
    static String buttonTexts[];
    static String scoreTexts[];
    static String recordTexts[];
    static String tipTexts[];
    static String messageTexts[]; 

    /**
     * Nine border pieces in the order drawPanel expects; used when drawPanel is given null.
     */
    static Image borderImages[];
    static Image frameImages[];
    /**
     * Fallback image for tileImage and the backdrop of drawPanel, so it must be loaded before
     * either is called with null.
     */
    static Image tileImage;
    static Image logoImage;
    /**
     * The up and the down arrow of a menu's scrollbar.
     */
    static Image scrollArrows[];
    static Image bubbleImage;
    static Image markerImage;

    /**
     * Actor table: two bytes, then one record of recordSize bytes per actor type.
     */
    static byte actorData[];
    static int recordSize = 80;
    static String actorNames[] = {"Knight", "Archer", "Monk", "Guard", "Scout", "Sage", "Goblin", "Wolf", "Bat"};
    /**
     * Base names of the actors' .asp and sheet files, by actor type; a map sprite of no title
     * takes its name from here too.
     */
    static String spriteNames[] = {"knight", "archer", "monk", "knight", "archer", "monk", "goblin", "wolf", "bat"};
    /**
     * Sprite table: two bytes, then one record of spriteRecordSize bytes per sprite type.
     */
    static byte spriteData[];
    static int spriteRecordSize = 22;
    static String spriteImageNames[] = {"hero.png"};
    static int animSpeed = 1;

    static int battlePhase = 0;
    static boolean enemyTurn = false;
    static int allyTarget = 0;
    static int enemyTarget = 0;
    static Actor allies[] = new Actor[3];
    static Actor enemies[] = new Actor[3];
    /**
     * Hit points by actor type.
     */
    static int hp[] = new int[9];
    static int maxHp[] = {60, 60, 60, 60, 60, 60, 60, 60, 60};

    static int frameIndex = 0;
}
