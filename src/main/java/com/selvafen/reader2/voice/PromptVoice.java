/*
 * Maps integer prompt IDs to a stretch of the packaged asset reader.mp3, returned as a start
 * offset and a byte length. The public constants are slot numbers into an index table stored in
 * that asset. On the first lookup, a lazily created singleton reads the table: 1201 little-endian
 * 32-bit words placed after a 4-byte header. It decodes them into PROMPT_COUNT triples of
 * alternative count, 24-bit offset and length. getPromptVoice bounds-checks the ID against that
 * list. When a slot's count exceeds 1, it picks one of the count slots starting at that ID at
 * random. Each call passes a Context, but only the first call's assets are ever read.
 */
package com.selvafen.reader2.voice;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds the decoded index as a process-wide singleton. Callers never construct it; they reach it
 * through the static getPromptVoice, which builds the instance on demand. Every constant declared
 * here is a plain int slot number. A lookup works only when its value is at least 0 and below
 * PROMPT_COUNT. Otherwise getPromptVoice answers {0, 0} instead of reading the list.
 */
public class PromptVoice {

    /**
     * One int[3] per slot, added in slot order, so list position equals prompt ID. Element 0 is
     * the alternative count taken from the high byte, element 1 is the low 24 bits, and element 2
     * is the byte length up to the next slot. init fills it once and later code only reads it. It
     * always ends up with PROMPT_COUNT entries, even when the asset read failed.
     */
    private List<int[]> voicelist;
    /**
     * Passed to AssetManager.open, so the file must sit in the app's assets folder under exactly
     * this name. Its first 4 bytes are skipped before the index table is read.
     */
    private final static String FILENAME = "reader.mp3";

    /**
     * Set only by instance() when still null, and never cleared afterwards. The table is therefore
     * decoded once per process, and every later call reuses it whatever Context it passes.
     */
    private static PromptVoice promptVoice = null;

    /**
     * Passed to getPromptVoice, 57 selects slot 57. That entry is decoded from table words 57 and
     * 58: buf bytes 228 to 235, which are file bytes 232 to 239 once the 4-byte header is skipped.
     */
    public static final int ID_PANEL_START600 = 57;

    /**
     * This run is written in hex: 0x0073 is 115 and 0x0080 is 128, fourteen adjacent slots. A
     * lookup of ID_NUM0 decodes buf bytes 460 to 463 for its own start and 464 to 467 for slot
     * 116's start. Its length is slot 116's offset minus slot 115's offset.
     */
    public static final int ID_NUM0 = 0x0073;
    public static final int ID_NUM1 = 0x0074;
    public static final int ID_NUM2 = 0x0075;
    public static final int ID_NUM3 = 0x0076;
    public static final int ID_NUM4 = 0x0077;
    public static final int ID_NUM5 = 0x0078;
    public static final int ID_NUM6 = 0x0079;
    public static final int ID_NUM7 = 0x007a;
    public static final int ID_NUM8 = 0x007b;
    public static final int ID_NUM9 = 0x007c;
    public static final int ID_NUM10 = 0x007d;
    public static final int ID_NUM100 = 0x007e;
    public static final int ID_NUM1000 = 0x007f;
    public static final int ID_NUM10000 = 0x0080;

    /**
     * These thirty hex values run from 0x00a1 (161) to 0x00be (190). If the asset's table gives a
     * slot here a high byte of 3, getPromptVoice on that slot returns the offset and length of
     * that slot or one of the two slots after it, chosen at random.
     */
    public static final int ID_NUM_ONE = 0x00a1;
    public static final int ID_NUM_TWO = 0x00a2;
    public static final int ID_NUM_THREE = 0x00a3;
    public static final int ID_NUM_FOUR = 0x00a4;
    public static final int ID_NUM_FIVE = 0x00a5;
    public static final int ID_NUM_SIX = 0x00a6;
    public static final int ID_NUM_SEVEN = 0x00a7;
    public static final int ID_NUM_EIGHT = 0x00a8;
    public static final int ID_NUM_NINE = 0x00a9;
    public static final int ID_NUM_TEN = 0x00aa;
    public static final int ID_NUM_ELEVEN = 0x00ab;
    public static final int ID_NUM_TWELVE = 0x00ac;
    public static final int ID_NUM_THIRTEEN = 0x00ad;
    public static final int ID_NUM_FOURTEEN = 0x00ae;
    public static final int ID_NUM_FIFTEEN = 0x00af;
    public static final int ID_NUM_SIXTEEN = 0x00b0;
    public static final int ID_NUM_SEVENTEEN = 0x00b1;
    public static final int ID_NUM_EIGHTEEN = 0x00b2;
    public static final int ID_NUM_NINETEEN = 0x00b3;
    public static final int ID_NUM_TWENTY = 0x00b4;
    public static final int ID_NUM_THIRTY = 0x00b5;
    public static final int ID_NUM_FORTY = 0x00b6;
    public static final int ID_NUM_FIFTY = 0x00b7;
    public static final int ID_NUM_SIXTY = 0x00b8;
    public static final int ID_NUM_SEVENTY = 0x00b9;
    public static final int ID_NUM_EIGHTY = 0x00ba;
    public static final int ID_NUM_NINETY = 0x00bb;
    public static final int ID_NUM_HUNDRED = 0x00bc;
    public static final int ID_NUM_AND = 0x00bd;
    public static final int ID_NUM_HUNDREDS = 0x00be;

    /**
     * Decimal and hex constants address the same slot space, so 0x0049 would name the same slot as
     * ID_CLASS_WRONG's 73. Only the numeric value reaches getPromptVoice; the order in which
     * constants are declared has no effect.
     */
    public static final int ID_MATH_GOLDEN = 76;
    public static final int ID_MATH_SILVER = 77;
    public static final int ID_MATH_COPPER = 78;
    public static final int ID_MATH_WORK_HARD = 79;
    public static final int ID_MATH_YOUR_ANSWER = 80;
    public static final int ID_MATH_OVER = 81;
    public static final int ID_CLASS_FEN = 82;
    public static final int ID_CLASS_100 = 83;
    public static final int ID_CLASS_80 = 84;
    public static final int ID_CLASS_LESS_80 = 85;
    public static final int ID_CLASS_WRONG = 73;
    public static final int ID_CLASS_RIGHT = 200;

    /**
     * Adjacent slots 464 and 465. They sit just below ID_NUMBER1 at 0x1d2 (466).
     */
    public static final int ID_WORD_ERROR = 464;
    public static final int ID_WORD_RIGHT = 465;

    /**
     * 0x00ce is 206. ID_LIS_PERFECT 0x03d7 is 983 and ID_LIS_PERFECT_C 0x03e2 is 994, both below
     * the 1200-slot limit, so they pass the size check in getPromptVoice.
     */
    public static final int ID_NO_RECORD2 = 0x00ce;
    public static final int ID_LISTEN_NO = 31;
    public static final int ID_LISTEN_END = 28;
    public static final int ID_LIS_PERFECT = 0x03d7;
    public static final int ID_LIS_PERFECT_C = 0x03e2;
    public static final int ID_LISTEN_END1 = 29;
    public static final int ID_LISTEN_END2 = 30;

    /**
     * Three adjacent decimal slots, 35 to 37. Each is decoded from its own table word and the word
     * after it.
     */
    public static final int ID_TUTOR_START = 35;
    public static final int ID_TUTOR_END = 36;
    public static final int ID_TUTOR_NO = 37;

    /**
     * Slots 38, 39, 40 and 42. Slot 41 is bound to ID_EXERCISE_STUFF_ANSWER further down.
     */
    public static final int ID_EXERCISE_ENTRY = 38;
    public static final int ID_STUFF_START_NO_WHOLE = 39;
    public static final int ID_STUFF_START_WHILE = 40;
    public static final int ID_STUFF_ANSWER2 = 42;

    /**
     * Slots 32 to 34, directly after ID_LISTEN_NO at 31.
     */
    public static final int ID_WORD_START = 32;
    public static final int ID_WORD_KEYBOARD = 33;
    public static final int ID_WORD_SPELL_START = 34;

    /**
     * 0x0138 is 312, 0x01bf is 447 and 0x01bb is 443. The hex form has no effect on the lookup
     * beyond its value.
     */
    public static final int ID_END = 0x0138;
    public static final int ID_RIGHT_PERFECT1 = 0x01bf;
    public static final int ID_RIGHT_GOOD1 = 0x01bb;

    /**
     * Slot 53. Like the other single constants, its length is the gap between table words 53 and
     * 54.
     */
    public static final int ID_PLEASE_DOT_DOT = 53;

    /**
     * The modifier order final static is equivalent in Java to static final, so this is an
     * ordinary compile-time constant, slot 401.
     */
    public final static int ID_MIAOHONG = 401;//描红
    public static final int ID_COIN_START = 0x033f; //= 831
    /**
     * Slots 10 and 9. Slot 9's length is taken from the offset stored in slot 10's word, so the
     * two entries share a boundary in the table.
     */
    public static final int ID_PLEASE_SELECT_PAGE = 10;
    public static final int ID_PLEASE_SELECT_BOOK = 9;

    /**
     * 1098 still lies below PROMPT_COUNT, 102 slots short of 1200, so getPromptVoice reads it
     * instead of returning {0, 0}.
     */
    public static final int ID_BATTERY_PLEASE = 234;
    public static final int ID_BATTERY_FULL = 235;
    public static final int ID_QITACIDIAN = 1098;

    /**
     * 0x1B8, 0x1B9 and 0x1BA are 440, 441 and 442. Slot 443 is ID_RIGHT_GOOD1.
     */
    public static final int ID_PHOTO_NO_FILE = 0x1B8;
    public static final int ID_PHOTO_SELECT  = 0x1B9;
    public static final int ID_PHOTO_LOOK_PICTURE = 0x1BA;

    /**
     * This block of 300 constants spans 0x1d2 (466) to 0x2FD (765). For instance, ID_NUMBER100 is
     * 0x235, that is 565, which equals 466 plus 99. The slot used is the constant's value,
     * whatever its name suffix reads.
     */
    public static final int	ID_NUMBER1	 = 0x1d2;
    public static final int	ID_NUMBER2	 = 0x1d3;
    public static final int	ID_NUMBER3	 = 0x1d4;
    public static final int	ID_NUMBER4	 = 0x1d5;
    public static final int	ID_NUMBER5	 = 0x1d6;
    public static final int	ID_NUMBER6	 = 0x1d7;
    public static final int	ID_NUMBER7	 = 0x1d8;
    public static final int	ID_NUMBER8	 = 0x1d9;
    public static final int	ID_NUMBER9	 = 0x1da;
    public static final int	ID_NUMBER10	 = 0x1db;
    public static final int	ID_NUMBER11	 = 0x1DC;
    public static final int	ID_NUMBER12	 = 0x1DD;
    public static final int	ID_NUMBER13	 = 0x1DE;
    public static final int	ID_NUMBER14	 = 0x1DF;
    public static final int	ID_NUMBER15	 = 0x1E0;
    public static final int	ID_NUMBER16	 = 0x1E1;
    public static final int	ID_NUMBER17	 = 0x1E2;
    public static final int	ID_NUMBER18	 = 0x1E3;
    public static final int	ID_NUMBER19	 = 0x1E4;
    public static final int	ID_NUMBER20	 = 0x1E5;
    public static final int	ID_NUMBER21	 = 0x1E6;
    public static final int	ID_NUMBER22	 = 0x1E7;
    public static final int	ID_NUMBER23	 = 0x1E8;
    public static final int	ID_NUMBER24	 = 0x1E9;
    public static final int	ID_NUMBER25	 = 0x1EA;
    public static final int	ID_NUMBER26	 = 0x1EB;
    public static final int	ID_NUMBER27	 = 0x1EC;
    public static final int	ID_NUMBER28	 = 0x1ED;
    public static final int	ID_NUMBER29	 = 0x1EE;
    public static final int	ID_NUMBER30	 = 0x1EF;
    public static final int	ID_NUMBER31	 = 0x1F0;
    public static final int	ID_NUMBER32	 = 0x1F1;
    public static final int	ID_NUMBER33	 = 0x1F2;
    public static final int	ID_NUMBER34	 = 0x1F3;
    public static final int	ID_NUMBER35	 = 0x1F4;
    public static final int	ID_NUMBER36	 = 0x1F5;
    public static final int	ID_NUMBER37	 = 0x1F6;
    public static final int	ID_NUMBER38	 = 0x1F7;
    public static final int	ID_NUMBER39	 = 0x1F8;
    public static final int	ID_NUMBER40	 = 0x1F9;
    public static final int	ID_NUMBER41	 = 0x1FA;
    public static final int	ID_NUMBER42	 = 0x1FB;
    public static final int	ID_NUMBER43	 = 0x1FC;
    public static final int	ID_NUMBER44	 = 0x1FD;
    public static final int	ID_NUMBER45	 = 0x1FE;
    public static final int	ID_NUMBER46	 = 0x1FF;
    public static final int	ID_NUMBER47	 = 0x200;
    public static final int	ID_NUMBER48	 = 0x201;
    public static final int	ID_NUMBER49	 = 0x202;
    public static final int	ID_NUMBER50	 = 0x203;
    public static final int	ID_NUMBER51	 = 0x204;
    public static final int	ID_NUMBER52	 = 0x205;
    public static final int	ID_NUMBER53	 = 0x206;
    public static final int	ID_NUMBER54	 = 0x207;
    public static final int	ID_NUMBER55	 = 0x208;
    public static final int	ID_NUMBER56	 = 0x209;
    public static final int	ID_NUMBER57	 = 0x20A;
    public static final int	ID_NUMBER58	 = 0x20B;
    public static final int	ID_NUMBER59	 = 0x20C;
    public static final int	ID_NUMBER60	 = 0x20D;
    public static final int	ID_NUMBER61	 = 0x20E;
    public static final int	ID_NUMBER62	 = 0x20F;
    public static final int	ID_NUMBER63	 = 0x210;
    public static final int	ID_NUMBER64	 = 0x211;
    public static final int	ID_NUMBER65	 = 0x212;
    public static final int	ID_NUMBER66	 = 0x213;
    public static final int	ID_NUMBER67	 = 0x214;
    public static final int	ID_NUMBER68	 = 0x215;
    public static final int	ID_NUMBER69	 = 0x216;
    public static final int	ID_NUMBER70	 = 0x217;
    public static final int	ID_NUMBER71	 = 0x218;
    public static final int	ID_NUMBER72	 = 0x219;
    public static final int	ID_NUMBER73	 = 0x21A;
    public static final int	ID_NUMBER74	 = 0x21B;
    public static final int	ID_NUMBER75	 = 0x21C;
    public static final int	ID_NUMBER76	 = 0x21D;
    public static final int	ID_NUMBER77	 = 0x21E;
    public static final int	ID_NUMBER78	 = 0x21F;
    public static final int	ID_NUMBER79	 = 0x220;
    public static final int	ID_NUMBER80	 = 0x221;
    public static final int	ID_NUMBER81	 = 0x222;
    public static final int	ID_NUMBER82	 = 0x223;
    public static final int	ID_NUMBER83	 = 0x224;
    public static final int	ID_NUMBER84	 = 0x225;
    public static final int	ID_NUMBER85	 = 0x226;
    public static final int	ID_NUMBER86	 = 0x227;
    public static final int	ID_NUMBER87	 = 0x228;
    public static final int	ID_NUMBER88	 = 0x229;
    public static final int	ID_NUMBER89	 = 0x22A;
    public static final int	ID_NUMBER90	 = 0x22B;
    public static final int	ID_NUMBER91	 = 0x22C;
    public static final int	ID_NUMBER92	 = 0x22D;
    public static final int	ID_NUMBER93	 = 0x22E;
    public static final int	ID_NUMBER94	 = 0x22F;
    public static final int	ID_NUMBER95	 = 0x230;
    public static final int	ID_NUMBER96	 = 0x231;
    public static final int	ID_NUMBER97	 = 0x232;
    public static final int	ID_NUMBER98	 = 0x233;
    public static final int	ID_NUMBER99	 = 0x234;
    /**
     * 0x235 is 565. Its entry comes from buf bytes 2260 to 2267, file bytes 2264 to 2271.
     */
    public static final int	ID_NUMBER100 = 0x235;
    public static final int	ID_NUMBER101 = 0x236;
    public static final int	ID_NUMBER102 = 0x237;
    public static final int	ID_NUMBER103 = 0x238;
    public static final int	ID_NUMBER104 = 0x239;
    public static final int	ID_NUMBER105 = 0x23A;
    public static final int	ID_NUMBER106 = 0x23B;
    public static final int	ID_NUMBER107 = 0x23C;
    public static final int	ID_NUMBER108 = 0x23D;
    public static final int	ID_NUMBER109 = 0x23E;
    public static final int	ID_NUMBER110 = 0x23F;
    public static final int	ID_NUMBER111 = 0x240;
    public static final int	ID_NUMBER112 = 0x241;
    public static final int	ID_NUMBER113 = 0x242;
    public static final int	ID_NUMBER114 = 0x243;
    public static final int	ID_NUMBER115 = 0x244;
    public static final int	ID_NUMBER116 = 0x245;
    public static final int	ID_NUMBER117 = 0x246;
    public static final int	ID_NUMBER118 = 0x247;
    public static final int	ID_NUMBER119 = 0x248;
    public static final int	ID_NUMBER120 = 0x249;
    public static final int	ID_NUMBER121 = 0x24A;
    public static final int	ID_NUMBER122 = 0x24B;
    public static final int	ID_NUMBER123 = 0x24C;
    public static final int	ID_NUMBER124 = 0x24D;
    public static final int	ID_NUMBER125 = 0x24E;
    public static final int	ID_NUMBER126 = 0x24F;
    public static final int	ID_NUMBER127 = 0x250;
    public static final int	ID_NUMBER128 = 0x251;
    public static final int	ID_NUMBER129 = 0x252;
    public static final int	ID_NUMBER130 = 0x253;
    public static final int	ID_NUMBER131 = 0x254;
    public static final int	ID_NUMBER132 = 0x255;
    public static final int	ID_NUMBER133 = 0x256;
    public static final int	ID_NUMBER134 = 0x257;
    public static final int	ID_NUMBER135 = 0x258;
    public static final int	ID_NUMBER136 = 0x259;
    public static final int	ID_NUMBER137 = 0x25A;
    public static final int	ID_NUMBER138 = 0x25B;
    public static final int	ID_NUMBER139 = 0x25C;
    public static final int	ID_NUMBER140 = 0x25D;
    public static final int	ID_NUMBER141 = 0x25E;
    public static final int	ID_NUMBER142 = 0x25F;
    public static final int	ID_NUMBER143 = 0x260;
    public static final int	ID_NUMBER144 = 0x261;
    public static final int	ID_NUMBER145 = 0x262;
    public static final int	ID_NUMBER146 = 0x263;
    public static final int	ID_NUMBER147 = 0x264;
    public static final int	ID_NUMBER148 = 0x265;
    public static final int	ID_NUMBER149 = 0x266;
    public static final int	ID_NUMBER150 = 0x267;
    public static final int	ID_NUMBER151 = 0x268;
    public static final int	ID_NUMBER152 = 0x269;
    public static final int	ID_NUMBER153 = 0x26A;
    public static final int	ID_NUMBER154 = 0x26B;
    public static final int	ID_NUMBER155 = 0x26C;
    public static final int	ID_NUMBER156 = 0x26D;
    public static final int	ID_NUMBER157 = 0x26E;
    public static final int	ID_NUMBER158 = 0x26F;
    public static final int	ID_NUMBER159 = 0x270;
    public static final int	ID_NUMBER160 = 0x271;
    public static final int	ID_NUMBER161 = 0x272;
    public static final int	ID_NUMBER162 = 0x273;
    public static final int	ID_NUMBER163 = 0x274;
    public static final int	ID_NUMBER164 = 0x275;
    public static final int	ID_NUMBER165 = 0x276;
    public static final int	ID_NUMBER166 = 0x277;
    public static final int	ID_NUMBER167 = 0x278;
    public static final int	ID_NUMBER168 = 0x279;
    public static final int	ID_NUMBER169 = 0x27A;
    public static final int	ID_NUMBER170 = 0x27B;
    public static final int	ID_NUMBER171 = 0x27C;
    public static final int	ID_NUMBER172 = 0x27D;
    public static final int	ID_NUMBER173 = 0x27E;
    public static final int	ID_NUMBER174 = 0x27F;
    public static final int	ID_NUMBER175 = 0x280;
    public static final int	ID_NUMBER176 = 0x281;
    public static final int	ID_NUMBER177 = 0x282;
    public static final int	ID_NUMBER178 = 0x283;
    public static final int	ID_NUMBER179 = 0x284;
    public static final int	ID_NUMBER180 = 0x285;
    public static final int	ID_NUMBER181 = 0x286;
    public static final int	ID_NUMBER182 = 0x287;
    public static final int	ID_NUMBER183 = 0x288;
    public static final int	ID_NUMBER184 = 0x289;
    public static final int	ID_NUMBER185 = 0x28A;
    public static final int	ID_NUMBER186 = 0x28B;
    public static final int	ID_NUMBER187 = 0x28C;
    public static final int	ID_NUMBER188 = 0x28D;
    public static final int	ID_NUMBER189 = 0x28E;
    public static final int	ID_NUMBER190 = 0x28F;
    public static final int	ID_NUMBER191 = 0x290;
    public static final int	ID_NUMBER192 = 0x291;
    public static final int	ID_NUMBER193 = 0x292;
    public static final int	ID_NUMBER194 = 0x293;
    public static final int	ID_NUMBER195 = 0x294;
    public static final int	ID_NUMBER196 = 0x295;
    public static final int	ID_NUMBER197 = 0x296;
    public static final int	ID_NUMBER198 = 0x297;
    public static final int	ID_NUMBER199 = 0x298;
    public static final int	ID_NUMBER200 = 0x299;
    public static final int	ID_NUMBER201 = 0x29A;
    public static final int	ID_NUMBER202 = 0x29B;
    public static final int	ID_NUMBER203 = 0x29C;
    public static final int	ID_NUMBER204 = 0x29D;
    public static final int	ID_NUMBER205 = 0x29E;
    public static final int	ID_NUMBER206 = 0x29F;
    public static final int	ID_NUMBER207 = 0x2A0;
    public static final int	ID_NUMBER208 = 0x2A1;
    public static final int	ID_NUMBER209 = 0x2A2;
    public static final int	ID_NUMBER210 = 0x2A3;
    public static final int	ID_NUMBER211 = 0x2A4;
    public static final int	ID_NUMBER212 = 0x2A5;
    public static final int	ID_NUMBER213 = 0x2A6;
    public static final int	ID_NUMBER214 = 0x2A7;
    public static final int	ID_NUMBER215 = 0x2A8;
    public static final int	ID_NUMBER216 = 0x2A9;
    public static final int	ID_NUMBER217 = 0x2AA;
    public static final int	ID_NUMBER218 = 0x2AB;
    public static final int	ID_NUMBER219 = 0x2AC;
    public static final int	ID_NUMBER220 = 0x2AD;
    public static final int	ID_NUMBER221 = 0x2AE;
    public static final int	ID_NUMBER222 = 0x2AF;
    public static final int	ID_NUMBER223 = 0x2B0;
    public static final int	ID_NUMBER224 = 0x2B1;
    public static final int	ID_NUMBER225 = 0x2B2;
    public static final int	ID_NUMBER226 = 0x2B3;
    public static final int	ID_NUMBER227 = 0x2B4;
    public static final int	ID_NUMBER228 = 0x2B5;
    public static final int	ID_NUMBER229 = 0x2B6;
    public static final int	ID_NUMBER230 = 0x2B7;
    public static final int	ID_NUMBER231 = 0x2B8;
    public static final int	ID_NUMBER232 = 0x2B9;
    public static final int	ID_NUMBER233 = 0x2BA;
    public static final int	ID_NUMBER234 = 0x2BB;
    public static final int	ID_NUMBER235 = 0x2BC;
    public static final int	ID_NUMBER236 = 0x2BD;
    public static final int	ID_NUMBER237 = 0x2BE;
    public static final int	ID_NUMBER238 = 0x2BF;
    public static final int	ID_NUMBER239 = 0x2C0;
    public static final int	ID_NUMBER240 = 0x2C1;
    public static final int	ID_NUMBER241 = 0x2C2;
    public static final int	ID_NUMBER242 = 0x2C3;
    public static final int	ID_NUMBER243 = 0x2C4;
    public static final int	ID_NUMBER244 = 0x2C5;
    public static final int	ID_NUMBER245 = 0x2C6;
    public static final int	ID_NUMBER246 = 0x2C7;
    public static final int	ID_NUMBER247 = 0x2C8;
    public static final int	ID_NUMBER248 = 0x2C9;
    public static final int	ID_NUMBER249 = 0x2CA;
    public static final int	ID_NUMBER250 = 0x2CB;
    public static final int	ID_NUMBER251 = 0x2CC;
    public static final int	ID_NUMBER252 = 0x2CD;
    public static final int	ID_NUMBER253 = 0x2CE;
    public static final int	ID_NUMBER254 = 0x2CF;
    public static final int	ID_NUMBER255 = 0x2D0;
    public static final int	ID_NUMBER256 = 0x2D1;
    public static final int	ID_NUMBER357 = 0x2D2;
    public static final int	ID_NUMBER258 = 0x2D3;
    public static final int	ID_NUMBER259 = 0x2D4;
    public static final int	ID_NUMBER260 = 0x2D5;
    public static final int	ID_NUMBER261 = 0x2D6;
    public static final int	ID_NUMBER262 = 0x2D7;
    public static final int	ID_NUMBER263 = 0x2D8;
    public static final int	ID_NUMBER264 = 0x2D9;
    public static final int	ID_NUMBER265 = 0x2DA;
    public static final int	ID_NUMBER266 = 0x2DB;
    public static final int	ID_NUMBER267 = 0x2DC;
    public static final int	ID_NUMBER268 = 0x2DD;
    public static final int	ID_NUMBER269 = 0x2DE;
    public static final int	ID_NUMBER270 = 0x2DF;
    public static final int	ID_NUMBER271 = 0x2E0;
    public static final int	ID_NUMBER272 = 0x2E1;
    public static final int	ID_NUMBER273 = 0x2E2;
    public static final int	ID_NUMBER274 = 0x2E3;
    public static final int	ID_NUMBER275 = 0x2E4;
    public static final int	ID_NUMBER276 = 0x2E5;
    public static final int	ID_NUMBER277 = 0x2E6;
    public static final int	ID_NUMBER278 = 0x2E7;
    public static final int	ID_NUMBER279 = 0x2E8;
    public static final int	ID_NUMBER280 = 0x2E9;
    public static final int	ID_NUMBER281 = 0x2EA;
    public static final int	ID_NUMBER282 = 0x2EB;
    public static final int	ID_NUMBER283 = 0x2EC;
    public static final int	ID_NUMBER284 = 0x2ED;
    public static final int	ID_NUMBER285 = 0x2EE;
    public static final int	ID_NUMBER286 = 0x2EF;
    public static final int	ID_NUMBER287 = 0x2F0;
    public static final int	ID_NUMBER288 = 0x2F1;
    public static final int	ID_NUMBER289 = 0x2F2;
    public static final int	ID_NUMBER290 = 0x2F3;
    public static final int	ID_NUMBER291 = 0x2F4;
    public static final int	ID_NUMBER292 = 0x2F5;
    public static final int	ID_NUMBER293 = 0x2F6;
    public static final int	ID_NUMBER294 = 0x2F7;
    public static final int	ID_NUMBER295 = 0x2F8;
    public static final int	ID_NUMBER296 = 0x2F9;
    public static final int	ID_NUMBER297 = 0x2FA;
    public static final int	ID_NUMBER298 = 0x2FB;
    public static final int	ID_NUMBER299 = 0x2FC;
    /**
     * 0x2FD is 765, the highest value in this block. Its length is measured up to slot 766's
     * start, the slot bound to ID_CARD_STUDY.
     */
    public static final int	ID_NUMBER300 = 0x2FD;

    //话本
    public static final int ID_STORY    =  1053;
    /**
     * ID_STORY through ID_STORY5 occupy slots 1053 to 1058. ID_DOT_READ is declared next but holds
     * 1094, out of numeric order, which does not matter for lookups.
     */
    public static final int ID_STORY1   =  1054;
    public static final int ID_STORY2   =  1055;
    public static final int ID_STORY3   =  1056;
    public static final int ID_STORY4   =  1057;
    public static final int ID_STORY5   =  1058;
    public static final int ID_DOT_READ =  1094;
    public static final int ID_DOT_PART =  1059;
    public static final int ID_DOT_PART_NO = 1060;
    public static final int ID_DOT_MID     = 1061;
    public static final int ID_DOT_MID2    = 1063;
    public static final int ID_DOT_PART_END  = 1064;
    /**
     * Thirteen adjacent slots, 1074 to 1086. A lookup of ID_DOT_NUM5 (1079) reads table words 1079
     * and 1080.
     */
    public static final int ID_DOT_NUM0      = 1074;
    public static final int ID_DOT_NUM1      = 1075;
    public static final int ID_DOT_NUM2      = 1076;
    public static final int ID_DOT_NUM3      = 1077;
    public static final int ID_DOT_NUM4      = 1078;
    public static final int ID_DOT_NUM5      = 1079;
    public static final int ID_DOT_NUM6      = 1080;
    public static final int ID_DOT_NUM7      = 1081;
    public static final int ID_DOT_NUM8      = 1082;
    public static final int ID_DOT_NUM9      = 1083;
    public static final int ID_DOT_NUM10     = 1084;
    public static final int ID_DOT_NUM100    = 1085;
    public static final int ID_DOT_NUM1000   = 1086;
    /**
     * Slots 1087 to 1093 and 1095 to 1097. 1094 sits in between as ID_DOT_READ, declared above.
     */
    public static final int ID_DOT_ANSWER    = 1087;
    public static final int ID_DOT_ANSWER2   = 1088;
    public static final int ID_DOT_ANSWER3    = 1089;
    public static final int ID_DOT_NOT    = 1090;
    public static final int ID_DOT_NOT2   = 1091;
    public static final int ID_DOT_NOT3    = 1092;
    public static final int ID_DOT_WAIT   = 1093;
    public static final int ID_DOT_WRITE  = 1095;
    public static final int ID_DOT_PING   = 1096;
    public static final int ID_DOT_WRONG   = 1097;

    /**
     * Unrelated slots 430, 456, 313 and 12, each checked only against the 0 to 1199 range when
     * looked up.
     */
    public static final int ID_WE_WANT       = 430;
    public static final int ID_INPUT_CHINESE = 456;
    public static final int ID_NO_FILE        = 313;
    public static final int ID_SELECT_PAGE    = 12;

    /**
     * Slots 1002 and 1003.
     */
    public static final int ID_HAPPY_MATH    = 1002;
    public static final int ID_HAPPY_MATH_C  = 1003;

    /**
     * Slots 895 to 898 and 903 to 906. Tabs in the alignment do not change the values.
     */
    public final static int ID_MATH_KUAI        = 896;
    public final static int ID_MATH_KUAI_C		= 904;
    public final static int ID_MATH_OPERATE 	= 895;
    public final static int ID_MATH_OVER1 	    = 897;
    public final static int ID_MATH_OVER2 		= 898;
    public final static int ID_MATH_OPERATE_C	= 903;
    public final static int ID_MATH_OVER_C 	    = 905;
    public final static int ID_MATH_OVER2_C 	= 906;

    /**
     * Slot 1045, directly before ID_MH_RIGHT at 1046.
     */
    public final static int ID_CHINESE_NEW = 1045;

    public final static int ID_MH_RIGHT			= 1046;
    public final static int ID_MH_WRONG			= 1050;

    /**
     * Slots 917, 918, 921 and 924. getPromptVoice treats them no differently from any other
     * in-range ID.
     */
    public final static int ID_MATH_V_START_C = 917;
    public final static int ID_MATH_V_RIGHT_C = 921;
    public final static int ID_MATH_V_WRONG_C = 918;
    public final static int ID_MATH_V_STAY_C = 924;

    /**
     * Hex slots that fall between ID_MATH_OVER2_C (906) and ID_MATH_V_START_C (917).
     */
    public static final int ID_MATH_TOUCH		 = 0x38b; //=907;
    public static final int ID_MATH_V_START		 = 0x38c; //=908;
    public static final int ID_MATH_V_WRONG		 = 0x38d; //=909;
    public static final int ID_MATH_V_RIGHT		 = 0x38f; //=911;
    public static final int ID_MATH_V_STAY		 = 0x392; //=914;

    /**
     * From here constants are listed alphabetically by name, not by value. ID_A through ID_Z are
     * scattered through this list and take 130 to 155, following ID_NUM_DOT at 129 and ID_NUM10000
     * at 128.
     */
    public static final int ID_A = 130;
    public static final int ID_AGAIN = 308;
    public static final int ID_ANSWER = 293;
    public static final int ID_ANSWER1 = 191;
    public static final int ID_ANSWER_10S = 292;
    public static final int ID_AOSHU = 257;
    public static final int ID_AOSHU_STAY = 258;
    public static final int ID_B = 131;
    public static final int ID_BOOK_NO = 63;
    public static final int ID_BOOK_REC = 1067;
    /**
     * Declared in text order (BiS1, BiS10, BiS11, ...), yet every ID_BiS value is 1013 plus its
     * suffix. BiS1 is 1014, BiS9 is 1022 and BiS31 is 1044, filling slots 1014 to 1044.
     */
    public static final int ID_BiS1 = 1014;
    public static final int ID_BiS10 = 1023;
    public static final int ID_BiS11 = 1024;
    public static final int ID_BiS12 = 1025;
    public static final int ID_BiS13 = 1026;
    public static final int ID_BiS14 = 1027;
    public static final int ID_BiS15 = 1028;
    public static final int ID_BiS16 = 1029;
    public static final int ID_BiS17 = 1030;
    public static final int ID_BiS18 = 1031;
    public static final int ID_BiS19 = 1032;
    public static final int ID_BiS2 = 1015;
    public static final int ID_BiS20 = 1033;
    public static final int ID_BiS21 = 1034;
    public static final int ID_BiS22 = 1035;
    public static final int ID_BiS23 = 1036;
    public static final int ID_BiS24 = 1037;
    public static final int ID_BiS25 = 1038;
    public static final int ID_BiS26 = 1039;
    public static final int ID_BiS27 = 1040;
    public static final int ID_BiS28 = 1041;
    public static final int ID_BiS29 = 1042;
    public static final int ID_BiS3 = 1016;
    public static final int ID_BiS30 = 1043;
    public static final int ID_BiS31 = 1044;
    public static final int ID_BiS4 = 1017;
    public static final int ID_BiS5 = 1018;
    public static final int ID_BiS6 = 1019;
    public static final int ID_BiS7 = 1020;
    public static final int ID_BiS8 = 1021;
    public static final int ID_BiS9 = 1022;
    public static final int ID_C = 132;
    /**
     * Slots 766 to 797, plus ID_CARD_STUDY__C at 1006. 778 and 794 illustrate that the single- and
     * double-underscore names hold separate slots.
     */
    public static final int ID_CARD_ALL = 778;
    public static final int ID_CARD_ALL__C = 794;
    public static final int ID_CARD_BEGIN = 767;
    public static final int ID_CARD_BEGIN2 = 768;
    public static final int ID_CARD_BEGIN2_C = 784;
    public static final int ID_CARD_BEGIN3 = 769;
    public static final int ID_CARD_BEGIN3__C = 785;
    public static final int ID_CARD_BEGIN_C = 783;
    public static final int ID_CARD_NOT = 770;
    public static final int ID_CARD_NOT__C = 786;
    public static final int ID_CARD_RETURN = 781;
    public static final int ID_CARD_RETURN__C = 797;
    public static final int ID_CARD_RIGHT = 773;
    public static final int ID_CARD_RIGHT__C = 789;
    public static final int ID_CARD_STAY = 779;
    public static final int ID_CARD_STAY2 = 780;
    public static final int ID_CARD_STAY2__C = 796;
    public static final int ID_CARD_STAY__C = 795;
    public static final int ID_CARD_STUDY = 766;
    public static final int ID_CARD_STUDY__C = 1006;
    public static final int ID_CARD_WIN = 782;
    public static final int ID_CATRTOON_SEARCH = 415;
    public static final int ID_CATRTOON_TITLE = 252;
    public static final int ID_CHENGYU_START = 255;
    public static final int ID_CHENGYU_STROY_TITLE = 272;
    public static final int ID_CLASS_WRONG1 = 449;
    /**
     * Slots 927 to 956, plus ID_CLOCK_S and ID_CLOCK_S_C at 1004 and 1005.
     */
    public static final int ID_CLOCK = 956;
    public static final int ID_CLOCK_FRIEND = 932;
    public static final int ID_CLOCK_FRIEND_C = 946;
    public static final int ID_CLOCK_IN = 927;
    public static final int ID_CLOCK_IN3 = 928;
    public static final int ID_CLOCK_IN3_C = 942;
    public static final int ID_CLOCK_IN_ALL = 929;
    public static final int ID_CLOCK_IN_ALL_C = 943;
    public static final int ID_CLOCK_IN_C = 941;
    public static final int ID_CLOCK_KNOW = 936;
    public static final int ID_CLOCK_KNOW_C = 950;
    public static final int ID_CLOCK_ME = 931;
    public static final int ID_CLOCK_ME_C = 945;
    public static final int ID_CLOCK_RIGHT = 934;
    public static final int ID_CLOCK_RIGHT_C = 948;
    public static final int ID_CLOCK_S = 1004;
    public static final int ID_CLOCK_STAY = 933;
    public static final int ID_CLOCK_STAY_C = 947;
    public static final int ID_CLOCK_S_C = 1005;
    public static final int ID_CLOCK_TURN = 930;
    public static final int ID_CLOCK_TURN_C = 944;
    public static final int ID_CLOCK_WIN = 938;
    public static final int ID_CLOCK_WIN2 = 939;
    public static final int ID_CLOCK_WIN2_C = 953;
    public static final int ID_CLOCK_WIN3 = 940;
    public static final int ID_CLOCK_WIN3_C = 954;
    public static final int ID_CLOCK_WIN_C = 952;
    public static final int ID_CLOCK_WRONG = 935;
    public static final int ID_CLOCK_WRONG2 = 937;
    public static final int ID_CLOCK_WRONG2_C = 951;
    public static final int ID_CLOCK_WRONG_C = 949;
    /**
     * Slots 832 to 865. ID_COIN_START (831), declared earlier, sits directly before ID_COIN_BEGIN.
     */
    public static final int ID_COIN_BEGIN = 832;
    public static final int ID_COIN_BEGIN2 = 833;
    public static final int ID_COIN_BEGIN2_C = 851;
    public static final int ID_COIN_BEGIN3 = 834;
    public static final int ID_COIN_BEGIN3_C = 852;
    public static final int ID_COIN_BEGIN_C = 850;
    public static final int ID_COIN_MUCH = 835;
    public static final int ID_COIN_MUCH_C = 853;
    public static final int ID_COIN_NOT = 839;
    public static final int ID_COIN_NOT2 = 847;
    public static final int ID_COIN_NOT2_C = 865;
    public static final int ID_COIN_NOT_C = 857;
    public static final int ID_COIN_OPERATE = 842;
    public static final int ID_COIN_OPERATE_C = 860;
    public static final int ID_COIN_PAY = 841;
    public static final int ID_COIN_PAY_C = 859;
    public static final int ID_COIN_POINT = 840;
    public static final int ID_COIN_POINT_C = 858;
    public static final int ID_COIN_RIGHT = 837;
    public static final int ID_COIN_RIGHT_C = 855;
    public static final int ID_COIN_SONG = 843;
    public static final int ID_COIN_SONG_C = 861;
    public static final int ID_COIN_START_C = 849;
    public static final int ID_COIN_WANT = 844;
    public static final int ID_COIN_WANT2 = 845;
    public static final int ID_COIN_WANT2_C = 863;
    public static final int ID_COIN_WANT3 = 846;
    public static final int ID_COIN_WANT3_C = 864;
    public static final int ID_COIN_WANT_C = 862;
    public static final int ID_COIN_YUMMY = 836;
    public static final int ID_COIN_YUMMY_C = 854;
    /**
     * Slots 87 to 90, plus ID_COMPARE_REPEAT at 347.
     */
    public static final int ID_COMPARE_CLICK_NODE = 87;
    public static final int ID_COMPARE_COMPARE_SOUND = 90;
    public static final int ID_COMPARE_FOLLOW = 89;
    public static final int ID_COMPARE_LISTEN = 88;
    public static final int ID_COMPARE_REPEAT = 347;
    /**
     * Slots between 211 and 231, not all adjacent.
     */
    public static final int ID_CYCLOPEDIC_END = 212;
    public static final int ID_CYCLOPEDIC_EXPLAIN = 231;
    public static final int ID_CYCLOPEDIC_NEXT = 214;
    public static final int ID_CYCLOPEDIC_QUESTION = 213;
    public static final int ID_CYCLOPEDIC_RIGHT = 222;
    public static final int ID_CYCLOPEDIC_SPEAK_AGAIN = 217;
    public static final int ID_CYCLOPEDIC_START = 211;
    public static final int ID_CYCLOPEDIC_WRONG = 227;
    public static final int ID_D = 133;
    public static final int ID_DIANGU = 1069;
    /**
     * Slots 320 to 331, one per name.
     */
    public static final int ID_DICT_INPUT_BIHUA = 325;
    public static final int ID_DICT_INPUT_BUSHOU = 327;
    public static final int ID_DICT_INPUT_CHINESE_CHAR = 329;
    public static final int ID_DICT_INPUT_HAND = 328;
    public static final int ID_DICT_INPUT_PINYIN = 326;
    public static final int ID_DICT_INPUT_WORD = 330;
    public static final int ID_DICT_N0_COPYRIGHT = 321;
    public static final int ID_DICT_NO_DICT = 320;
    public static final int ID_DICT_NO_SOUND_LIB = 322;
    public static final int ID_DICT_NO_WORD = 324;
    public static final int ID_DICT_NO_WORD_IN_XIAOXUE = 331;
    public static final int ID_DICT_WORD_NO_SOUND = 323;
    public static final int ID_DINGDONG = 315;
    public static final int ID_DISCOVERY_TITLE = 263;
    public static final int ID_DOTREAD = 271;
    public static final int ID_DZG_CHAPTER = 351;
    public static final int ID_DZG_START = 350;
    public static final int ID_E = 134;
    public static final int ID_EBK_ANSWER = 406;
    public static final int ID_EBK_BROWSER = 409;
    public static final int ID_EBK_LARGE = 459;
    public static final int ID_EBK_NO_BOOK = 408;
    public static final int ID_EBK_START = 407;
    public static final int ID_ESC = 310;
    /**
     * Slots mostly between 14 and 59, with three names at 197 to 199 and ID_EXERCISE_READ at 201.
     */
    public static final int ID_EXERCISE_ANSWER_ERR1 = 17;
    public static final int ID_EXERCISE_ANSWER_ERR2 = 18;
    public static final int ID_EXERCISE_CHOICE_ANSWER = 44;
    public static final int ID_EXERCISE_CHOICE_START = 43;
    public static final int ID_EXERCISE_DO = 59;
    public static final int ID_EXERCISE_END = 24;
    public static final int ID_EXERCISE_HELP_MORE = 47;
    public static final int ID_EXERCISE_HOW = 21;
    public static final int ID_EXERCISE_HOW_TO_SAY_ENGLISH = 20;
    public static final int ID_EXERCISE_NEXT = 16;
    public static final int ID_EXERCISE_NO = 23;
    public static final int ID_EXERCISE_ONLY = 46;
    public static final int ID_EXERCISE_READ = 201;
    public static final int ID_EXERCISE_STANDBY = 49;
    public static final int ID_EXERCISE_START = 14;
    public static final int ID_EXERCISE_STUFF_ANSWER = 41;
    public static final int ID_EXERCISE_WHERE_IS_IT = 15;
    public static final int ID_EXERCISE_WHERE_IS_WORD = 22;
    public static final int ID_EXERCISE_WHO_SAY = 19;
    public static final int ID_EXERCISE_WRONG1 = 197;
    public static final int ID_EXERCISE_WRONG2 = 198;
    public static final int ID_EXERCISE_WRONG3 = 199;
    public static final int ID_EXERCISE_YESNO_ANSWER = 45;
    public static final int ID_EXERCISXE_HELP_NEXT = 48;
    public static final int ID_F = 135;
    public static final int ID_FIND = 995;
    public static final int ID_FIND_C = 998;
    public static final int ID_FIND_RIGHT = 1007;
    public static final int ID_FIND_RIGHT_C = 1001;
    public static final int ID_FIND_STAY = 996;
    public static final int ID_FIND_STAY_C = 999;
    /**
     * Slots 416, 417 and 457.
     */
    public static final int ID_FORMULA_SELECT_FORMULA = 417;
    public static final int ID_FORMULA_SELECT_FORMULA_P800 = 457;
    public static final int ID_FORMULA_TITLE = 416;
    public static final int ID_FULU = 61;
    public static final int ID_G = 136;
    public static final int ID_GO = 291;
    public static final int ID_H = 137;
    public static final int ID_HAPPY = 1013;
    public static final int ID_HEAD = 311;
    public static final int ID_I = 138;
    public static final int ID_J = 139;
    public static final int ID_K = 140;
    public static final int ID_KETANG = 195;
    public static final int ID_L = 141;
    public static final int ID_LISTEN = 973;
    public static final int ID_LISTEN_C = 984;
    public static final int ID_LISTEN_RIGHT = 978;
    public static final int ID_LISTEN_RIGHT_C = 989;
    public static final int ID_LISTEN_START = 27;
    public static final int ID_LISTEN_WRONG = 974;
    public static final int ID_LISTEN_WRONG_C = 985;
    public static final int ID_LIVE_LOOK_CONTENT = 420;
    public static final int ID_LIVE_TITLE = 419;
    public static final int ID_LOOK_ANSWER = 344;
    public static final int ID_LUNYU_START = 261;
    public static final int ID_M = 142;
    /**
     * Slots 891 to 901, 1008 and several between 297 and 463. Any value below 1200 is accepted by
     * getPromptVoice.
     */
    public static final int ID_MATH_BEGIN = 891;
    public static final int ID_MATH_BEGIN_C = 899;
    public static final int ID_MATH_DELETE = 371;
    public static final int ID_MATH_DU = 463;
    public static final int ID_MATH_EXAMPLE = 307;
    public static final int ID_MATH_FRACTIONAL_ADD = 302;
    public static final int ID_MATH_FRACTIONAL_MULT = 303;
    public static final int ID_MATH_HOMEWORK_START = 304;
    public static final int ID_MATH_INTEGER_ADD = 298;
    public static final int ID_MATH_INTEGER_MULT = 299;
    public static final int ID_MATH_LET_DO = 316;
    public static final int ID_MATH_PASS_BELLOW = 368;
    public static final int ID_MATH_QUESTION = 317;
    public static final int ID_MATH_RADIX_ADD = 300;
    public static final int ID_MATH_RADIX_MULT = 301;
    public static final int ID_MATH_RIGHT = 892;
    public static final int ID_MATH_RIGHT_C = 900;
    public static final int ID_MATH_SELECT = 297;
    public static final int ID_MATH_SELECT2 = 369;
    public static final int ID_MATH_SELECT_ERROR = 370;
    public static final int ID_MATH_STANDBY = 372;
    public static final int ID_MATH_STANDBY1 = 1008;
    public static final int ID_MATH_WRONG = 893;
    public static final int ID_MATH_WRONG_C = 901;
    /**
     * Slots 461 and 421 to 424.
     */
    public static final int ID_MONEY = 461;
    public static final int ID_MP3_CYCLE_ALL = 423;
    public static final int ID_MP3_ONLY_CURRENT = 422;
    public static final int ID_MP3_RECORD = 424;
    public static final int ID_MP3_SEQ = 421;
    public static final int ID_MP3_TITLE = 279;
    /**
     * Slots 332 to 343, all adjacent except 334 and 339, which none of these names use.
     */
    public static final int ID_MULT_EQU = 337;
    public static final int ID_MULT_GAME_START = 335;
    public static final int ID_MULT_MULT = 336;
    public static final int ID_MULT_NEXT = 340;
    public static final int ID_MULT_PLAY = 333;
    public static final int ID_MULT_RIGHT = 342;
    public static final int ID_MULT_TITLE = 332;
    public static final int ID_MULT_WAIT = 338;
    public static final int ID_MULT_WRONG = 343;
    public static final int ID_MULT_YOUR_ANSWER = 341;
    /**
     * Slots 957 to 967 and 971 to 972.
     */
    public static final int ID_MUSIC_BACK = 963;
    public static final int ID_MUSIC_BACK_C = 971;
    public static final int ID_MUSIC_FORMAT_ERROR = 290;
    public static final int ID_MUSIC_NO_MP3 = 289;
    public static final int ID_MUSIC_START = 958;
    public static final int ID_MUSIC_START0 = 957;
    public static final int ID_MUSIC_START0_C = 965;
    public static final int ID_MUSIC_START_C = 966;
    public static final int ID_MUSIC_STAY = 959;
    public static final int ID_MUSIC_STAY1 = 964;
    public static final int ID_MUSIC_STAY1_C = 972;
    public static final int ID_MUSIC_STAY_C = 967;
    public static final int ID_N = 143;
    public static final int ID_NEXT = 309;
    public static final int ID_NEXT_CHAPTER = 314;
    public static final int ID_NO_FILE_E = 1011;
    public static final int ID_NULL = 58;
    public static final int ID_NUM_DOT = 129;
    public static final int ID_O = 144;
    /**
     * Slot 1 decodes buf bytes 4 to 7 for its start and 8 to 11 for its end, that is file bytes 8
     * to 15.
     */
    public static final int ID_OPEN_MECHINE = 1;
    public static final int ID_P = 145;
    /**
     * Slots 64 to 66. Slot 66's length runs to slot 67, which is ID_RIGHT_GOOD.
     */
    public static final int ID_PAGE100 = 64;
    public static final int ID_PAGE200 = 65;
    public static final int ID_PAGE300 = 66;
    public static final int ID_PAGE_DI = 156;
    public static final int ID_PAGE_END = 160;
    public static final int ID_PAGE_HEAD = 159;
    public static final int ID_PAGE_NO = 158;
    public static final int ID_PAGE_PAGE = 157;
    /**
     * Slots spread from 8 up to 460. Each is bound-checked and decoded the same way as every other
     * ID.
     */
    public static final int ID_PANEL_BAIKE_TITLE = 243;
    public static final int ID_PANEL_BENJI = 454;
    public static final int ID_PANEL_CHENGYU_DICT_TITLE = 267;
    public static final int ID_PANEL_CHINESE_TITLE = 240;
    public static final int ID_PANEL_CONSONANT_TITLE = 277;
    public static final int ID_PANEL_DICT_TITLE = 245;
    public static final int ID_PANEL_ENGLISH_TITLE = 460;
    public static final int ID_PANEL_ERROR = 52;
    public static final int ID_PANEL_GUOXUE_TITLE = 242;
    public static final int ID_PANEL_INPUT = 236;
    public static final int ID_PANEL_INPUT_BIHUA = 238;
    public static final int ID_PANEL_INPUT_PINYIN = 237;
    public static final int ID_PANEL_MATH_TITLE = 241;
    public static final int ID_PANEL_MENU = 239;
    public static final int ID_PANEL_MUSIC_TITLE = 273;
    public static final int ID_PANEL_NIUJIN = 253;
    public static final int ID_PANEL_NIUJIN_TITLE = 265;
    public static final int ID_PANEL_PARENTS_START = 247;
    public static final int ID_PANEL_PARENTS_TITLE = 246;
    public static final int ID_PANEL_PEP_TITLE = 249;
    public static final int ID_PANEL_PHOTO_TITLE = 275;
    public static final int ID_PANEL_PLACE = 8;
    public static final int ID_PANEL_RECORD1 = 280;
    public static final int ID_PANEL_SALAD_TITLE = 250;
    public static final int ID_PANEL_SCENE_TITLE = 248;
    public static final int ID_PANEL_START = 233;
    public static final int ID_PANEL_START2 = 453;
    public static final int ID_PANEL_VIDEO_TITLE = 274;
    public static final int ID_PANEL_VOWEL_TITLE = 276;
    public static final int ID_PANEL_XIAOXUESHENT_TITLE = 269;
    public static final int ID_PANEL_XINHUA_TITLE = 266;
    public static final int ID_PANEL_YINGHAN_TITLE = 268;
    public static final int ID_PANEL_YUEDU = 455;
    public static final int ID_PANEL_YULE_TITLE = 244;
    public static final int ID_PANEL_YUYAN_TITLE = 256;
    public static final int ID_PLAY = 452;
    public static final int ID_PLEASE_SELECT_TUTOR = 56;
    public static final int ID_P_MONEY = 462;
    public static final int ID_Q = 146;
    public static final int ID_QIANYAN = 60;
    public static final int ID_QWSX_STORY = 405;
    public static final int ID_QWSX_THINK = 402;
    public static final int ID_R = 147;
    public static final int ID_READ_OVER = 192;
    public static final int ID_RECORD_DISK_FULL = 318;
    public static final int ID_RECORD_NO_FILE = 319;
    public static final int ID_REC_TITLE = 278;
    public static final int ID_REPEAT_START = 86;
    public static final int ID_RIGHT_GOOD = 67;
    public static final int ID_RIGHT_PERFECT = 71;
    public static final int ID_S = 148;
    public static final int ID_SAFE_TITLE = 264;
    public static final int ID_SALAD_SELECT = 413;
    public static final int ID_SALAD_TITLE = 412;
    public static final int ID_SELECT_PAGE1 = 11;
    /**
     * The ID_SEN_ letter suffixes run from 802 (ID_SEN_A) through 825 (ID_SEN_X), then 826 to 830
     * for ID_SEN_AA to ID_SEN_AE. The other ID_SEN_ names take 798 to 801 and 867 to 890.
     */
    public static final int ID_SEN_A = 802;
    public static final int ID_SEN_AA = 826;
    public static final int ID_SEN_AB = 827;
    public static final int ID_SEN_AC = 828;
    public static final int ID_SEN_AD = 829;
    public static final int ID_SEN_AE = 830;
    public static final int ID_SEN_B = 803;
    public static final int ID_SEN_BEGIN = 868;
    public static final int ID_SEN_BEGIN2 = 869;
    public static final int ID_SEN_BEGIN2_C = 881;
    public static final int ID_SEN_BEGIN_C = 880;
    public static final int ID_SEN_C = 804;
    public static final int ID_SEN_D = 805;
    public static final int ID_SEN_E = 806;
    public static final int ID_SEN_F = 807;
    public static final int ID_SEN_G = 808;
    public static final int ID_SEN_GOOD = 870;
    public static final int ID_SEN_GOOD_C = 882;
    public static final int ID_SEN_H = 809;
    public static final int ID_SEN_I = 810;
    public static final int ID_SEN_INPUT = 867;
    public static final int ID_SEN_INPUT_C = 879;
    public static final int ID_SEN_J = 811;
    public static final int ID_SEN_K = 812;
    public static final int ID_SEN_KUAI = 878;
    public static final int ID_SEN_KUAI_C = 890;
    public static final int ID_SEN_L = 813;
    public static final int ID_SEN_M = 814;
    public static final int ID_SEN_N = 815;
    public static final int ID_SEN_O = 816;
    public static final int ID_SEN_P = 817;
    public static final int ID_SEN_POINT = 798;
    public static final int ID_SEN_POINT2 = 799;
    public static final int ID_SEN_POINT2_C = 801;
    public static final int ID_SEN_POINT_C = 800;
    public static final int ID_SEN_Q = 818;
    public static final int ID_SEN_R = 819;
    public static final int ID_SEN_S = 820;
    public static final int ID_SEN_STAY = 875;
    public static final int ID_SEN_STAY2 = 876;
    public static final int ID_SEN_STAY2_C = 888;
    public static final int ID_SEN_STAY3 = 877;
    public static final int ID_SEN_STAY3_C = 889;
    public static final int ID_SEN_STAY_C = 887;
    public static final int ID_SEN_T = 821;
    public static final int ID_SEN_U = 822;
    public static final int ID_SEN_V = 823;
    public static final int ID_SEN_W = 824;
    public static final int ID_SEN_WRONG = 872;
    public static final int ID_SEN_WRONG_C = 884;
    public static final int ID_SEN_X = 825;
    public static final int ID_SHANGXI = 1073;
    /**
     * Slots between 62 and 209. ID_SPEED_ names fill 91 to 95.
     */
    public static final int ID_SPEAK_D1 = 207;
    public static final int ID_SPEAK_D2 = 209;
    public static final int ID_SPEAK_END = 114;
    public static final int ID_SPEAK_NO = 62;
    public static final int ID_SPEAK_NO2 = 203;
    public static final int ID_SPEAK_SCORE_B = 102;
    public static final int ID_SPEAK_SCORE_C = 106;
    public static final int ID_SPEAK_SCORE_D = 109;
    public static final int ID_SPEAK_START = 96;
    public static final int ID_SPEED_FAST1 = 91;
    public static final int ID_SPEED_FAST2 = 92;
    public static final int ID_SPEED_LOW1 = 94;
    public static final int ID_SPEED_LOW2 = 95;
    public static final int ID_SPEED_NORMAL = 93;
    public static final int ID_SPEEK_SCORE_A = 97;
    public static final int ID_SPELL_CHAR = 193;
    public static final int ID_SPELL_END = 205;
    public static final int ID_SPELL_NO = 204;
    public static final int ID_SPELL_WORD = 194;
    public static final int ID_STUDY = 196;
    public static final int ID_STUDY_START = 13;
    public static final int ID_SYSTEM1 = 1012;
    public static final int ID_SZJ_INTRODUCTION = 348;
    public static final int ID_SZJ_START = 262;
    public static final int ID_T = 149;
    public static final int ID_TANGSHI_MORE = 354;
    public static final int ID_TANGSHI_TITLE = 353;
    public static final int ID_TEACHER_TITLE = 251;
    public static final int ID_TEACH_START = 25;
    public static final int ID_TFY_ANSWER = 377;
    public static final int ID_TFY_FAN_START = 376;
    public static final int ID_TFY_LOOK_ACHIEVEMENT = 378;
    public static final int ID_TFY_STANDBY = 381;
    public static final int ID_TFY_TONG_START = 375;
    /**
     * Slots 2 and 3, directly after ID_OPEN_MECHINE at 1.
     */
    public static final int ID_TIME_OUT_BYBY = 2;
    public static final int ID_TIME_OUT_REST = 3;
    public static final int ID_TONGYAO_AGAIN = 359;
    public static final int ID_TONGYAO_TITLE = 358;
    public static final int ID_TUJUE = 270;
    public static final int ID_TUTOR_READ_END = 26;
    public static final int ID_U = 150;
    public static final int ID_V = 151;
    public static final int ID_W = 152;
    public static final int ID_WIRTE_TITLE = 254;
    public static final int ID_WORD_NO = 202;
    public static final int ID_WRITE_NO = 260;
    public static final int ID_WRITE_STUDY = 287;
    public static final int ID_WRITE_UPDOWN = 286;
    public static final int ID_WRONG_TIME1 = 345;
    public static final int ID_WRONG_TIME2 = 346;
    public static final int ID_WYW_CHAPTER = 356;
    public static final int ID_WYW_TITLE = 355;
    public static final int ID_X = 153;
    /**
     * Slots 383 to 400, plus ID_XXZ_GRADE0 at 1068.
     */
    public static final int ID_XXZ_CHAPTER0 = 397;
    public static final int ID_XXZ_CHAPTER1 = 398;
    public static final int ID_XXZ_GRADE0 = 1068;
    public static final int ID_XXZ_GRADE1 = 391;
    public static final int ID_XXZ_GRADE2 = 392;
    public static final int ID_XXZ_GRADE3 = 393;
    public static final int ID_XXZ_GRADE4 = 394;
    public static final int ID_XXZ_GRADE5 = 395;
    public static final int ID_XXZ_GRADE6 = 396;
    public static final int ID_XXZ_PINYIN = 385;
    public static final int ID_XXZ_SEARCH = 386;
    public static final int ID_XXZ_SELECT_CHAPTER = 390;
    public static final int ID_XXZ_SHENGMU = 399;
    public static final int ID_XXZ_STUDY_PINYIN = 383;
    public static final int ID_XXZ_TITLE = 384;
    public static final int ID_XXZ_YUNMU = 400;
    public static final int ID_Y = 154;
    public static final int ID_YIWUN = 1070;
    public static final int ID_YIWUN1 = 1071;
    public static final int ID_YIWUN2 = 1072;
    public static final int ID_YOU_FIND = 427;
    public static final int ID_YUYAN_CLASSIC = 365;
    public static final int ID_YUYAN_FAIRY = 367;
    public static final int ID_YUYAN_FOLK = 366;
    public static final int ID_YUYAN_NEXT = 362;
    public static final int ID_YUYAN_NEXT1 = 364;
    public static final int ID_YUYAN_TITLE = 361;
    public static final int ID_Z = 155;
    /**
     * Slot 1010, not slot 0, despite the name.
     */
    public static final int ID_ZERO = 1010;
    public static final int ID_ZIMUSONG = 281;
    public static final int ID_ZIMU_AGAIN = 426;
    public static final int ID_ZIMU_DOT = 425;
    public static final int ID_ZIMU_FIND_NEXT = 428;
    public static final int ID_ZIMU_GAME_ERROR = 432;
    public static final int ID_ZIMU_GAME_OVER = 431;
    public static final int ID_ZIMU_GAME_RIGHT = 434;
    public static final int ID_ZIMU_GAME_STANDBY = 438;
    public static final int ID_ZIMU_NEXT = 429;
    public static final int ID_ZIMU_PLAY = 284;
    public static final int ID_clock_Piece = 955;


    /**
     * Number of slots decoded. buf must therefore hold 1201 words (4804 bytes), because slot i's
     * length needs word i + 1, and the last slot needs word 1200. A full table needs 4808 bytes of
     * asset including the header. Any id of 1200 or more returns {0, 0}.
     */
    private final static int PROMPT_COUNT = 1200;
    /**
     * Reassembles a little-endian 32-bit int from four bytes starting at idx; idx + 3 must lie
     * inside b. For example, bytes 0x10, 0x27, 0x00, 0x02 give 0x10 | 0x2700 | 0x000000 |
     * 0x02000000 = 0x02002710. init later splits that into count 2 and offset 0x2710, which is
     * 10000.
     */
    private int byteArrayToInt(byte[] b, int idx) {
        // The masks are needed because Java bytes are signed: (byte) 0xF0 widens to 0xFFFFFFF0,
        // and & 0xff keeps only 0xF0. Without a mask, the sign bits would overwrite the higher
        // bytes. The top byte keeps its bit 31, so a last byte of 0x80 or more yields a negative
        // int.
        return(b[idx] & 0xff) | ((b[idx + 1] << 8) & 0xff00)
                | ((b[idx + 2] << 16) & 0xff0000)
                | ((b[idx + 3] << 24) & 0xff000000);
    }

    /**
     * Runs once, from the constructor. It reads the index table into buf, then turns each pair of
     * adjacent words into one voicelist entry. After it returns, voicelist is complete and is only
     * read.
     */
    private void init(Context context) {
        // index table: PROMPT_COUNT + 1 little-endian offsets after a 4-byte header
        byte[] buf = new byte[(PROMPT_COUNT + 1) * 4];
        // The Context is used only to reach the asset manager; nothing else from it is kept.
        AssetManager assetManager = context.getAssets();
        InputStream is;
        try {
            is = assetManager.open(FILENAME);
            // Skipping the 4-byte header first aligns buf[0] with the first table word. Reading
            // before skipping would shift every slot by one word, so each ID would get its
            // neighbour's offset.
            is.skip(4);
            // A single read call into buf. Bytes it does not fill keep their zero value.
            is.read(buf);
            is.close();
        } catch (IOException e) {
            // If open throws, buf stays all zero, so each slot decodes to count 0, offset 0,
            // length 0, and every in-range lookup returns {0, 0}.
            e.printStackTrace();
        }

        // Created here, so the list exists even when the asset could not be opened.
        voicelist = new ArrayList<>();
        // i stops at PROMPT_COUNT - 1 (1199), whose end word index 1200 is the extra word the
        // buffer was sized for.
        for (int i = 0; i < PROMPT_COUNT; i++){
            int addr1 = byteArrayToInt(buf, i * 4);
            int addr2 = byteArrayToInt(buf, (i + 1) * 4);
            // Length is the difference of the two masked offsets, so the high count bytes never
            // enter it. For example, a start of 0x02002710 (offset 10000) and a next word of
            // 0x010030D4 (offset 12500) give a length of 2500.
            int len = (addr2 & 0x00ffffff) - (addr1 & 0x00ffffff);
            // high byte: number of alternative clips, low 24 bits: offset
            int[] voice = {addr1 >> 24, addr1 & 0x00ffffff, len};
            // Appended in loop order, so the entry for slot i ends up at list index i. That is
            // what lets getPromptVoice use the ID directly as the list index.
            voicelist.add(voice);
        }
    }

    /**
     * Private, so the only instance is the one instance() creates. Decoding happens inside
     * construction, so an instance never exists with an empty table.
     */
    private PromptVoice(Context context){
        init(context);
    }

    /**
     * Builds the singleton on the first call and returns the cached one afterwards. The context
     * passed on later calls is ignored.
     */
    private static PromptVoice instance(Context context){
        if (promptVoice == null){
            promptVoice = new PromptVoice(context);
        }
        return promptVoice;
    }

    /**
     * 返回语音文件ID对应的地址和长度
     */
    public static int[] getPromptVoice(Context context, int id){
        // The first call of the process triggers the asset read and decode. Every call after that
        // is a list lookup plus at most one random draw.
        PromptVoice instance = instance(context);
        int[] ret;

        // A negative ID or one at or above the list size returns {0, 0} without touching the list.
        // Callers see a zero offset and zero length rather than an exception.
        if (id < 0) ret = new int[]{0, 0};
        else if (id >= instance.voicelist.size()) ret = new int[]{0, 0};
        else {
            // The requested slot's triple: element 0 decides whether a random alternative is
            // picked.
            int[] item = instance.voicelist.get(id);
            // A count of 0 or 1, and any negative count, returns the slot itself as {offset,
            // length}.
            if (item[0] <= 1)
                ret = new int[]{item[1], item[2]};
            else {
                // Math.random() is in [0, 1), so the truncated product lies in 0 to count - 1.
                // With a count of 3, a draw of 0.7 gives 2.1, truncated to 2, so slot id + 2 is
                // used. With a count of 3, index 3 cannot occur.
                int index = (int)(Math.random() * item[0]);
                // The chosen slot supplies its own offset and length. Its own count byte is not
                // consulted, so alternatives are not followed any further.
                item = instance.voicelist.get(id + index);
                ret = new int[]{item[1], item[2]};
            }
        }
        // A freshly built two-element array {offset, length} is returned on every path, so a
        // caller may change it without affecting the stored table.
        return ret;
    }
}
