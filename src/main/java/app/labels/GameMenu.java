/*
 * Provides an in-game command console: a dark panel showing a scrollable list of help lines, a
 * button that opens an Android text field for typing a command, and a button that leaves the
 * screen. The constructor builds the widgets and a table that maps command numbers to encoder
 * objects. Pointer events are routed by hand to the scroll list and the two buttons. Typed text
 * reaches handleCommand, which matches the first word against ActionLabels.labels, lets the
 * matching encoder turn the rest into bytes, and sends them through GameMain.engineBridge as one
 * packet: the encoder's code byte followed by the payload.
 */
package app.labels;

import AndroidInput.InputAction;

import android.text.InputFilter;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import app.io.PrefixedDataOutput;
import app.loading.GameMain;
import app.packet.ByteEncoder;
import app.packet.ByteParseEncoder;
import app.packet.BytePairCodec;
import app.packet.CountedStringRecord;
import app.packet.ConditionalIntRecord;
import app.packet.EmptyRecord;
import app.packet.IntCodec;
import app.packet.IntPairListEncoder;
import app.packet.IntShortListCodec;
import app.packet.IntShortTripleRecord;
import app.packet.IntTripleCodec;
import app.packet.KeyedIntRecord;
import app.packet.LabelIntEncoder;
import app.packet.LabeledIntRecord;
import app.packet.MultiStringByteRecord;
import app.packet.NameEncoder;
import app.packet.NameIntEncoder;
import app.packet.NamedIntRecord;
import app.packet.PacketEncoder;
import app.packet.PairStringRecord;
import app.packet.PlainStringRecord;
import app.packet.PortedStringRecord;
import app.packet.PrefixedStringIntRecord;
import app.packet.ReplyingTextCodec;
import app.packet.ShortArrayEncoder;
import app.packet.SingleStringRecord;
import app.packet.SixFieldCodec;
import app.packet.StringByteIntEncoder;
import app.packet.StringByteRecord;
import app.packet.StringIntRecord;
import app.packet.StringMultiByteRecord;
import app.packet.StringRecord;
import app.packet.StringShortIntEncoder;
import app.packet.StringTwoIntEncoder;
import app.packet.TaggedTripleRecord;
import app.packet.TextByteCodec;
import app.packet.TextByteCodec46;
import app.packet.TextCodec;
import app.packet.TextCodec25;
import app.packet.TextCodec42;
import app.packet.TextEncoder;
import app.packet.TextIntByteCodec;
import app.packet.TextIntByteCodec47;
import app.packet.TextIntCodec;
import app.packet.TextIntCodec19;
import app.packet.TextIntCodec23;
import app.packet.TextIntPairCodec;
import app.packet.TextShortCodec;
import app.packet.ThreeEntryCodec;
import app.packet.TitleIntEncoder;
import app.packet.TripleStringRecord;
import app.packet.TripleTextCodec;
import app.graphics.BitmapGraphics;
import app.res.LayoutIds;
import app.res.ViewIds;
import app.reward.MailDialog;

import game.GameCanvas;
import game.Screen2;
import game.ScreenManager;
import game.ui.RichText;
import game.unit.Unit;
import ui.button.ActionButton;
import ui.frame.VerticalScrollPanel;
import ui.frame.Widget;
import ui.input.EditorKeyListener;
import ysj.main.GameActivity;

import java.io.ByteArrayOutputStream;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Widgets are created once in the constructor and only painted and fed input afterwards, so any
 * layout change belongs in the constructor rather than in onPaint.
 */
public class GameMenu extends Screen2 {
   /**
    * Black backdrop whose edges anchor all the other widgets; getLeft, getRight, getTop, getBottom
    * and getMiddleX are read from it when they are placed.
    */
   public BackgroundPanel panel;
   /**
    * Holds one RichText child per help line and handles its own scrolling from the pressed,
    * dragged and released events that this screen forwards.
    */
   public VerticalScrollPanel screen;
   /**
    * Opens the text-entry layout; its action() leads to handleCommand through the InputAction
    * created there.
    */
   public ActionButton chatButton;
   /**
    * Its action() hands null to ScreenManager.pushScreen.
    */
   public ActionButton exitButton;
   /**
    * Raw Hashtable keyed by the decimal string of an index into ActionLabels.labels; handleCommand
    * casts every value it looks up to PacketEncoder, so anything stored here must implement that
    * type.
    */
   public Hashtable commandHandlers;
   /**
    * The array size must match the highest index filled in the constructor plus one; indices 0 to
    * 263 are all set, and the loop below turns every slot into a widget, so a slot left null would
    * reach the RichText constructor.
    */
   public String[] helpTexts = new String[264];
	/**
	 * Fills the help text, builds the widgets relative to the panel, and registers the encoders;
	 * the panel has to exist before the buttons and the list because their positions are read from
	 * it.
	 */
	public GameMenu() {
        this.helpTexts[0] = "** \u6ce8\u610f\uff1a[ ]\u5185\u4e3a\u8f93\u5165\u7684\u5185\u5bb9\uff0c\u6b63\u5e38\u8f93\u5165\u547d\u4ee4\u65f6\u4e0d\u9700\u8f93\u5165[ ]";
        // Single-space entries act as blank separator lines between the numbered help blocks; each
        // block's leading number is meant to match a key in commandHandlers.
        this.helpTexts[1] = " ";
        this.helpTexts[2] = "1\u3001\u63d0\u5347\u6743\u9650";
        this.helpTexts[3] = "\u6743\u9650\u7b49\u7ea7\uff1a\u5927\u4e8e20";
        this.helpTexts[4] = "\u8bf4\u660e\uff1a\u8bbe\u7f6e\u4e00\u540d\u73a9\u5bb6\u7684\u6743\u9650\u7b49\u7ea7";
        this.helpTexts[5] = "\u683c\u5f0f\uff1a\u63d0\u5347\u6743\u9650 [\u73a9\u5bb6\u540d\u79f0] [\u6743\u9650\u7b49\u7ea7]";
        this.helpTexts[6] = " ";
        this.helpTexts[7] = "2\u3001\u589e\u52a0\u91d1\u94b1";
        this.helpTexts[8] = "\u6743\u9650\u7b49\u7ea7\uff1a\u5927\u4e8e10";
        this.helpTexts[9] = "\u8bf4\u660e\uff1a\u589e\u52a0\u4e00\u540d\u73a9\u5bb6\u7684\u91d1\u5e01";
        this.helpTexts[10] = "\u683c\u5f0f\uff1a\u589e\u52a0\u91d1\u94b1 [\u73a9\u5bb6\u540d\u79f0] [\u91d1\u94b1]";
        this.helpTexts[11] = " ";
        this.helpTexts[12] = "3\u3001\u589e\u52a0\u4eba\u7269\u7ecf\u9a8c";
        this.helpTexts[13] = "\u6743\u9650\u7b49\u7ea7\uff1a\u5927\u4e8e10";
        this.helpTexts[14] = "\u8bf4\u660e\uff1a\u589e\u52a0\u4e00\u540d\u73a9\u5bb6\u7684\u7ecf\u9a8c";
        this.helpTexts[15] = "\u683c\u5f0f\uff1a\u589e\u52a0\u4eba\u7269\u7ecf\u9a8c [\u73a9\u5bb6\u540d\u79f0] [\u7ecf\u9a8c]";
        this.helpTexts[16] = " ";
        this.helpTexts[17] = "4\u3001\u589e\u52a0\u5b9d\u77f3";
        this.helpTexts[18] = "\u6743\u9650\u7b49\u7ea7\uff1a\u5927\u4e8e10";
        this.helpTexts[19] = "\u8bf4\u660e\uff1a\u589e\u52a0\u4e00\u540d\u73a9\u5bb6\u7684\u7ecf\u9a8c";
        this.helpTexts[20] = "\u683c\u5f0f\uff1a\u589e\u52a0\u5b9d\u77f3 [\u73a9\u5bb6\u540d\u79f0] [\u5b9d\u77f3,\u5145\u503c\u7c7b\u578b1\u589e\u52a0\u5b9d\u77f32\u589e\u52a0\u5145\u503c\u70b9\u6570]";
        this.helpTexts[21] = " ";
        this.helpTexts[22] = "5\u3001\u5730\u56fe\u79fb\u52a8";
        this.helpTexts[23] = "\u6743\u9650\u7b49\u7ea7\uff1a\u5927\u4e8e10";
        this.helpTexts[24] = "\u8bf4\u660e\uff1a\u79fb\u52a8\u5230\u6307\u5b9a\u5730\u56fe\u7684\u6307\u5b9a\u5730\u70b9";
        this.helpTexts[25] = "\u683c\u5f0f\uff1a\u5730\u56fe\u79fb\u52a8 [\u5730\u56fe\u7f16\u53f7,\u884c\u5750\u6807,\u5217\u5750\u6807]";
        this.helpTexts[26] = " ";
        this.helpTexts[27] = "6\u3001\u53ec\u5524\u73a9\u5bb6";
        this.helpTexts[28] = "\u6743\u9650\u7b49\u7ea7\uff1a\u5927\u4e8e10";
        this.helpTexts[29] = "\u8bf4\u660e\uff1a\u5c06\u4e00\u540d\u73a9\u5bb6\u53ec\u5524\u5230\u4f60\u8eab\u8fb9";
        this.helpTexts[30] = "\u683c\u5f0f\uff1a\u53ec\u5524\u73a9\u5bb6 [\u73a9\u5bb6\u540d\u79f0]";
        this.helpTexts[31] = " ";
        this.helpTexts[32] = "8\u3001\u5236\u9020\u7269\u54c1";
        this.helpTexts[33] = "\u6743\u9650\u7b49\u7ea7\uff1a\u5927\u4e8e10";
        this.helpTexts[34] = "\u8bf4\u660e\uff1a\u5236\u9020\u4e00\u4ef6\u7269\u54c1\u4ea4\u4e88\u67d0\u73a9\u5bb6";
        this.helpTexts[35] = "\u683c\u5f0f\uff1a\u5236\u9020\u7269\u54c1 [\u73a9\u5bb6\u540d\u79f0] [\u7c7b\u578b,\u7f16\u53f7,\u6570\u91cf,\u53c2\u6570,\u7ed1\u5b9a]";
        this.helpTexts[36] = " ";
        this.helpTexts[37] = "9\u3001\u589e\u52a0\u804c\u4e1a\u7ecf\u9a8c";
        this.helpTexts[38] = "\u6743\u9650\u7b49\u7ea7\uff1a\u5927\u4e8e10";
        this.helpTexts[39] = "\u8bf4\u660e\uff1a\u589e\u52a0\u4e00\u540d\u73a9\u5bb6\u5f53\u524d\u804c\u4e1a\u7684\u7ecf\u9a8c";
        this.helpTexts[40] = "\u683c\u5f0f\uff1a\u589e\u52a0\u804c\u4e1a\u7ecf\u9a8c [\u73a9\u5bb6\u540d\u79f0] [\u7ecf\u9a8c]";
        this.helpTexts[41] = " ";
        this.helpTexts[42] = "10\u3001\u589e\u52a0\u58f0\u671b";
        this.helpTexts[43] = "\u6743\u9650\u7b49\u7ea7\uff1a\u5927\u4e8e10";
        this.helpTexts[44] = "\u8bf4\u660e\uff1a\u589e\u52a0\u4e00\u540d\u73a9\u5bb6\u7684\u58f0\u671b";
        this.helpTexts[45] = "\u683c\u5f0f\uff1a\u589e\u52a0\u58f0\u671b [\u73a9\u5bb6\u540d\u79f0] [\u58f0\u671b]";
        this.helpTexts[46] = " ";

        this.helpTexts[47] = "11\u3001\u5236\u9020\u7b26\u6587";
        this.helpTexts[48] = "\u6743\u9650\u7b49\u7ea7\uff1a\u5927\u4e8e10";
        this.helpTexts[49] = "\u8bf4\u660e\uff1a\u5236\u9020\u4e00\u4e2a\u7b26\u6587\u4ea4\u4e88\u73a9\u5bb6";
        this.helpTexts[50] = "\u683c\u5f0f\uff1a\u5236\u9020\u7b26\u6587 [\u73a9\u5bb6\u540d\u79f0] [\u7b26\u6587\u7f16\u53f7] [\u6570\u91cf]";
        this.helpTexts[51] = " ";
        this.helpTexts[52] = "12\u3001\u589e\u52a0\u6280\u80fd\u7ecf\u9a8c";
        this.helpTexts[53] = "\u6743\u9650\u7b49\u7ea7\uff1a\u5927\u4e8e10";
        this.helpTexts[54] = "\u8bf4\u660e\uff1a\u589e\u52a0\u4e00\u540d\u73a9\u5bb6\u5f53\u524d\u804c\u4e1a\u7684\u6307\u5b9a\u6280\u80fd\u7ecf\u9a8c";
        this.helpTexts[55] = "\u683c\u5f0f\uff1a\u589e\u52a0\u6280\u80fd\u7ecf\u9a8c [\u73a9\u5bb6\u540d\u79f0] [\u6280\u80fd\u7f16\u53f7] [\u7ecf\u9a8c]";
        // These lines, up to index 66, belong to the block above and list numbered options for it,
        // so they have no handler entries of their own.
        this.helpTexts[56] = "07\u51dd\u795e\u4e00\u51fb\u3000\u300008\u5251\u5203\u4e4b\u821e\u3000\u300009\u98ce\u4e4b\u5e7b\u5f71";
        this.helpTexts[57] = "10\u84c4\u52bf\u5f85\u53d1\u3000\u300011\u9c9c\u8840\u58c1\u5792\u3000\u300012\u72c2\u66b4";
        this.helpTexts[58] = "13\u79fb\u4f4d\u3000\u3000\u3000\u300014\u62a4\u536b\u3000\u3000\u3000\u300015\u9632\u5fa1";
        this.helpTexts[59] = "16\u7834\u5e7b\u3000\u3000\u3000\u300017\u7834\u9b54\u3000\u3000\u3000\u300018\u7206\u708e";
        this.helpTexts[60] = "19\u98ce\u5203\u3000\u3000\u3000\u300020\u51b0\u6676\u3000\u3000\u3000\u300021\u9668\u77f3";
        this.helpTexts[61] = "22\u6bd2\u9b54\u6cd5\u3000\u3000\u300023\u660f\u7761\u3000\u3000\u3000\u300024\u77f3\u5316";
        this.helpTexts[62] = "25\u6df7\u4e71\u3000\u3000\u3000\u300026\u6062\u590d\u3000\u3000\u3000\u300027\u7948\u7977";
        this.helpTexts[63] = "28\u80fd\u91cf\u5438\u6536\u3000\u300029\u7ed3\u754c\u3000\u3000\u3000\u300030\u7a83\u9b54";
        this.helpTexts[64] = "31\u653b\u51fb\u3000\u3000\u3000\u300032\u591a\u91cd\u7bad\u3000\u3000\u300033\u529b\u65a9";
        this.helpTexts[65] = "34\u7206\u88c2\u65a9\u3000\u3000\u300036\u9b54\u529b\u5438\u6536\u3000\u300037\u955c";
        this.helpTexts[66] = "44\u590d\u6d3b\u3000\u3000\u3000\u300045\u5168\u519b\u7a81\u51fb\u3000\u300046\u4e71\u7bad\u9f50\u5c04";
        this.helpTexts[67] = " ";

        this.helpTexts[68] = "13\u3001\u5236\u9020\u7279\u6b8a\u88c5\u5907";
        this.helpTexts[69] = "\u6743\u9650\u7b49\u7ea7\uff1a\u5927\u4e8e10";
        this.helpTexts[70] = "\u8bf4\u660e\uff1a\u5236\u9020\u4e00\u4ef6\u7279\u6b8a\u88c5\u5907\u4ea4\u4e88\u73a9\u5bb6";
        this.helpTexts[71] = "\u683c\u5f0f\uff1a\u5236\u9020\u7279\u6b8a\u88c5\u5907 [\u73a9\u5bb6\u540d\u79f0] [\u7279\u6b8a\u88c5\u5907\u7f16\u53f7]";
        this.helpTexts[72] = " ";
        this.helpTexts[73] = "14\u3001\u6e05\u7a7a\u6d3b\u52a8\u5217\u8868";
        this.helpTexts[74] = "\u6743\u9650\u7b49\u7ea7\uff1a\u5927\u4e8e10";
        this.helpTexts[75] = "\u8bf4\u660e\uff1a\u6e05\u7a7a\u6d3b\u52a8\u5217\u8868\u5185\u5bb9";
        this.helpTexts[76] = "\u683c\u5f0f\uff1a\u6e05\u7a7a\u6d3b\u52a8\u5217\u8868 [\u6570\u5b57]";
        this.helpTexts[77] = " ";
        this.helpTexts[78] = "15\u3001\u5f3a\u5236\u4e0b\u7ebf";
        this.helpTexts[79] = "\u6743\u9650\u7b49\u7ea7\uff1a\u5927\u4e8e10";
        this.helpTexts[80] = "\u8bf4\u660e\uff1a\u5c06\u4e00\u540d\u73a9\u5bb6\u8e22\u4e0b\u7ebf";
        this.helpTexts[81] = "\u683c\u5f0f\uff1a\u5f3a\u5236\u4e0b\u7ebf [\u73a9\u5bb6\u540d\u79f0]";
        this.helpTexts[82] = " ";
        this.helpTexts[83] = "16\u3001\u53d1\u9001\u793c\u5305";
        this.helpTexts[84] = "\u6743\u9650\u7b49\u7ea7\uff1a\u5927\u4e8e10";
        this.helpTexts[85] = "\u8bf4\u660e\uff1a\u53d1\u9001\u793c\u5305";
        this.helpTexts[86] = "\u683c\u5f0f\uff1a\u53d1\u9001\u793c\u5305 [\u73a9\u5bb6\u540d\u79f0] [\u7c7b\u578b(1\u767b\u5f55\u793c\u53052\u65b0\u624b\u793c\u53053\u516c\u4f1a\u793c\u53054\u4e94\u4e00\u5145\u503c\u793c\u5305),\u4e94\u4e00\u5145\u503c\u793c\u5305\u7c7b\u578b(1-7\u6863)]";
        this.helpTexts[87] = " ";

        this.helpTexts[88] = "17\u3001\u4f63\u5175\u5c5e\u6027\u6700\u5927\u5316";
        this.helpTexts[89] = "\u6743\u9650\u7b49\u7ea7\uff1a\u5927\u4e8e10";
        this.helpTexts[90] = "\u8bf4\u660e\uff1a\u4f63\u5175\u5c5e\u6027\u6700\u5927\u5316";
        this.helpTexts[91] = "\u683c\u5f0f\uff1a\u6682\u65e0";
        this.helpTexts[92] = " ";

        this.helpTexts[93] = "18\u3001\u79fb\u52a8\u5230NPC";
        this.helpTexts[94] = "\u6743\u9650\u7b49\u7ea7\uff1a\u5927\u4e8e10";
        this.helpTexts[95] = "\u8bf4\u660e\uff1a\u79fb\u52a8\u5230\u6307\u5b9aNPC\u6240\u5728\u4f4d\u7f6e";
        this.helpTexts[96] = "\u683c\u5f0f\uff1a\u79fb\u52a8\u5230NPC [NPC\u7f16\u53f7]";
        this.helpTexts[97] = " ";

        this.helpTexts[98] = "19\u3001\u589e\u52a0\u8363\u8a89";
        this.helpTexts[99] = "\u6743\u9650\u7b49\u7ea7\uff1a\u5927\u4e8e10";
        this.helpTexts[100] = "\u8bf4\u660e\uff1a\u589e\u52a0\u4e00\u540d\u73a9\u5bb6\u7684\u8363\u8a89\u70b9";
        this.helpTexts[101] = "\u683c\u5f0f\uff1a\u589e\u52a0\u8363\u8a89 [\u73a9\u5bb6\u540d\u79f0] [\u8363\u8a89]";
        this.helpTexts[102] = " ";

        this.helpTexts[103] = "21\u3001\u589e\u52a0\u4f63\u5175";
        this.helpTexts[104] = "\u6743\u9650\u7b49\u7ea7\uff1a\u5927\u4e8e10";
        this.helpTexts[105] = "\u8bf4\u660e\uff1a\u5236\u9020\u4e00\u4e2a\u4f63\u5175\u4ea4\u4e88\u6307\u5b9a\u7684\u73a9\u5bb6";
        this.helpTexts[106] = "\u683c\u5f0f\uff1a\u589e\u52a0\u4f63\u5175 [\u73a9\u5bb6\u540d\u79f0] [\u7f16\u53f7,\u7b49\u7ea7,\u661f\u7ea7] [\u7c7b\u578b 0\u76f4\u63a5\u52a0\u5165 1\u8df3\u51fa\u6b63\u5e38\u52a0\u5165\u754c\u9762]";
        this.helpTexts[107] = " ";

        this.helpTexts[108] = "22\u3001\u67e5\u8be2\u9003\u8dd1\u4f63\u5175";
        this.helpTexts[109] = "\u6743\u9650\u7b49\u7ea7\uff1a\u5927\u4e8e10";
        this.helpTexts[110] = "\u8bf4\u660e\uff1a\u67e5\u8be2\u6307\u5b9a\u73a9\u5bb6\u5df2\u7ecf\u9003\u8dd1\u7684\u4f63\u5175";
        this.helpTexts[111] = "\u683c\u5f0f\uff1a\u67e5\u8be2\u9003\u8dd1\u4f63\u5175 [\u73a9\u5bb6\u540d\u79f0]";
        this.helpTexts[112] = " ";

        this.helpTexts[113] = "23\u3001\u589e\u52a0\u89d2\u6597\u70b9\u6570";
        this.helpTexts[114] = "\u6743\u9650\u7b49\u7ea7\uff1a\u5927\u4e8e10";
        this.helpTexts[115] = "\u8bf4\u660e\uff1a\u589e\u52a0\u4e00\u540d\u73a9\u5bb6\u7684\u89d2\u6597\u573a\u70b9\u6570";
        this.helpTexts[116] = "\u683c\u5f0f\uff1a\u589e\u52a0\u89d2\u6597\u70b9\u6570 [\u73a9\u5bb6\u540d\u79f0] [\u89d2\u6597\u573a\u70b9\u6570]";
        this.helpTexts[117] = " ";

        this.helpTexts[118] = "24\u3001\u79bb\u7ebf\u5145\u503c\u5956\u52b1";
        this.helpTexts[119] = "\u6743\u9650\u7b49\u7ea7\uff1a\u5927\u4e8e10";
        this.helpTexts[120] = "\u8bf4\u660e\uff1a\u7ed9\u4e88\u4e00\u4f4d\u73a9\u5bb6\u79bb\u7ebf\u5145\u503c\u5956\u52b1";
        this.helpTexts[121] = "\u683c\u5f0f\uff1a\u79bb\u7ebf\u5145\u503c\u5956\u52b1 [\u73a9\u5bb6\u540d\u79f0] [\u5145\u503c\u7c7b\u578b(1 \u6e38\u620f\u5e01 2 \u70b9\u6570),\u70b9\u6570,\u6e20\u9053\u540d\u79f0,\u6e20\u9053\u53f7,\u5956\u52b1\u7c7b\u578b(1 \u5916\u90e8\u6e20\u90531\u53f7\u5956\u52b1(\u58f0\u671b)\u30012 \u5916\u90e8\u6e20\u90532\u53f7\u5956\u52b1(\u8363\u8a89)\u30013 \u81ea\u5df1\u6e20\u90531\u53f7\u5956\u52b1(\u58f0\u671b)\u30014 \u81ea\u5df1\u6e20\u90532\u53f7\u5956\u52b1(\u8363\u8a89)),\u5145\u503c\u91d1\u989d]";
        this.helpTexts[122] = " ";

        this.helpTexts[123] = "25\u3001\u91cd\u7f6e\u89d2\u8272\u804c\u4e1a";
        this.helpTexts[124] = "\u6743\u9650\u7b49\u7ea7\uff1a\u5927\u4e8e10";
        this.helpTexts[125] = "\u8bf4\u660e\uff1a\u91cd\u7f6e\u4e00\u540d\u89d2\u8272\u7684\u6240\u6709\u804c\u4e1a\uff0c\u5305\u62ec\u804c\u4e1a\u70b9\u6570\uff0c\u53ea\u4fdd\u7559\u5f53\u524d\u804c\u4e1a";
        this.helpTexts[126] = "\u683c\u5f0f\uff1a\u91cd\u7f6e\u89d2\u8272\u804c\u4e1a [\u73a9\u5bb6\u540d\u79f0]";
        this.helpTexts[127] = " ";

        this.helpTexts[128] = "26\u3001\u5236\u9020\u9b42\u77f3";
        this.helpTexts[129] = "\u6743\u9650\u7b49\u7ea7\uff1a\u5927\u4e8e10";
        this.helpTexts[130] = "\u8bf4\u660e\uff1a\u5236\u9020\u9b42\u77f3";
        this.helpTexts[131] = "\u683c\u5f0f\uff1a\u5236\u9020\u9b42\u77f3 [\u73a9\u5bb6\u540d\u79f0] [\u6570\u91cf,BOSS\u540d\u79f0,BOSS\u7f16\u53f7]";
        this.helpTexts[132] = " ";

        this.helpTexts[133] = "27\u3001BOSS\u4f20\u9001";
        this.helpTexts[134] = "\u6743\u9650\u7b49\u7ea7\uff1a\u5927\u4e8e10";
        this.helpTexts[135] = "\u8bf4\u660e\uff1aBOSS\u4f20\u9001";
        this.helpTexts[136] = "\u683c\u5f0f\uff1aBOSS\u4f20\u9001 [\u4efb\u610f\u5185\u5bb9]";
        this.helpTexts[137] = " ";

        this.helpTexts[138] = "28\u3001\u89d2\u8272\u8f6c\u751f";
        this.helpTexts[139] = "\u6743\u9650\u7b49\u7ea7\uff1a\u5927\u4e8e10";
        this.helpTexts[140] = "\u8bf4\u660e\uff1a\u89d2\u8272\u8f6c\u751f";
        this.helpTexts[141] = "\u683c\u5f0f\uff1a\u89d2\u8272\u8f6c\u751f [\u73a9\u5bb6\u540d\u79f0] [\u9700\u8981\u63d0\u5347\u7684\u5143\u7d20\u7f16\u53f71\u571f2\u98ce3\u706b4\u6c34]";
        this.helpTexts[142] = " ";

        this.helpTexts[143] = "29\u3001\u89e3\u9501\u5f3a\u9b42";
        this.helpTexts[144] = "\u6743\u9650\u7b49\u7ea7\uff1a\u5927\u4e8e10";
        this.helpTexts[145] = "\u8bf4\u660e\uff1a\u89e3\u9501\u5f3a\u9b42";
        this.helpTexts[146] = "\u683c\u5f0f\uff1a\u89e3\u9501\u5f3a\u9b42 [\u73a9\u5bb6\u540d\u79f0] [\u5f3a\u9b42\u7f16\u53f7]";
        this.helpTexts[147] = " ";

        this.helpTexts[148] = "30\u3001\u767d\u540d\u5355";
        this.helpTexts[149] = "\u6743\u9650\u7b49\u7ea7\uff1a\u5927\u4e8e10";
        this.helpTexts[150] = "\u8bf4\u660e\uff1a\u6e38\u620f\u767d\u540d\u5355";
        this.helpTexts[151] = "\u683c\u5f0f\uff1a\u767d\u540d\u5355 [\u73a9\u5bb6\u540d\u79f0] [0\u4ece\u767d\u540d\u5355\u4e2d\u5220\u9664\u6b64\u73a9\u5bb6";
        this.helpTexts[152] = "\u8f93\u5165\u8d1f\u6570\u5219\u4e3a\u53d6\u6d88\u76f8\u5e94\u529f\u80fd";
        this.helpTexts[153] = "1\u3001\u9047\u654c\u6570\u91cf\u6700\u5927  2\u3001100%\u6355\u83b7  3\u3001\u5feb\u901f\u6218\u6597  4\u3001\u6b65\u6b65\u9047\u654c";
        this.helpTexts[154] = " ";

        this.helpTexts[155] = "31\u3001\u8f6c\u751f\u4fee\u6b63";
        this.helpTexts[156] = "\u6743\u9650\u7b49\u7ea7\uff1a\u5927\u4e8e10";
        this.helpTexts[157] = "\u8bf4\u660e\uff1a\u4fee\u6b63\u8f6c\u751f\u4e4b\u540e\u7684\u57fa\u7840\u5c5e\u6027\u70b9";
        this.helpTexts[158] = "\u683c\u5f0f\uff1a\u8f6c\u751f\u4fee\u6b63 [\u73a9\u5bb6\u540d\u79f0]";
        this.helpTexts[159] = " ";

        this.helpTexts[160] = "32\u3001\u67e5\u770b\u80cc\u5305\u4fe1\u606f";
        this.helpTexts[161] = "\u6743\u9650\u7b49\u7ea7\uff1a\u5927\u4e8e10";
        this.helpTexts[162] = "\u8bf4\u660e\uff1a\u67e5\u770b\u6307\u5b9a\u73a9\u5bb6\u7684\u80cc\u5305\u4fe1\u606f";
        this.helpTexts[163] = "\u683c\u5f0f\uff1a\u67e5\u770b\u80cc\u5305\u4fe1\u606f [\u73a9\u5bb6\u540d\u79f0]";
        this.helpTexts[164] = " ";

        this.helpTexts[165] = "33\u3001\u67e5\u770b\u73a9\u5bb6\u7269\u54c1\u8be6\u7ec6\u4fe1\u606f";
        this.helpTexts[166] = "\u6743\u9650\u7b49\u7ea7\uff1a\u5927\u4e8e10";
        this.helpTexts[167] = "\u8bf4\u660e\uff1a\u67e5\u770b\u6307\u5b9a\u73a9\u5bb6\u7684\u80cc\u5305\u4e2d\u7684\u7269\u54c1\u8be6\u7ec6\u4fe1\u606f";
        this.helpTexts[168] = "\u6ce8\u610f\uff1a\u672c\u6761\u65e0\u6548\uff0c\u5df2\u5728\u754c\u9762\u4e2d\u5b9e\u73b0";
        this.helpTexts[169] = " ";

        this.helpTexts[170] = "34\u3001\u5236\u9020\u8f6c\u751f\u795e\u5668";
        this.helpTexts[171] = "\u6743\u9650\u7b49\u7ea7\uff1a\u5927\u4e8e10";
        this.helpTexts[172] = "\u8bf4\u660e\uff1a\u5236\u9020\u8f6c\u751f\u795e\u5668";
        this.helpTexts[173] = "\u683c\u5f0f\uff1a\u5236\u9020\u8f6c\u751f\u795e\u5668 [\u73a9\u5bb6\u540d\u79f0] [\u795e\u5668\u540d\u79f0]";
        this.helpTexts[174] = " ";

        this.helpTexts[175] = "36\u3001\u4fee\u6539\u4eba\u7269\u5c5e\u6027";
        this.helpTexts[176] = "\u6743\u9650\u7b49\u7ea7\uff1a\u5927\u4e8e10";
        this.helpTexts[177] = "\u8bf4\u660e\uff1a\u4fee\u6539\u4eba\u7269\u5c5e\u6027";
        this.helpTexts[178] = "\u683c\u5f0f\uff1a\u4fee\u6539\u4eba\u7269\u5c5e\u6027 [\u73a9\u5bb6\u540d\u79f0] [\u529b\u91cf,\u4f53\u8d28,\u7cbe\u795e,\u777f\u667a,\u654f\u6377,\u5e78\u8fd0]";
        this.helpTexts[179] = " ";

        this.helpTexts[180] = "37\u3001\u91cd\u7f6e\u5145\u503c\u5956\u52b1";
        this.helpTexts[181] = "\u6743\u9650\u7b49\u7ea7\uff1a\u5927\u4e8e10";
        this.helpTexts[182] = "\u8bf4\u660e\uff1a\u91cd\u7f6e\u5145\u503c\u5956\u52b1\u8f6e\u56de\u53d1\u653e\u7684\u5956\u54c1";
        this.helpTexts[183] = "\u683c\u5f0f\uff1a\u91cd\u7f6e\u5145\u503c\u5956\u52b1 [\u73a9\u5bb6\u540d\u79f0]";
        this.helpTexts[184] = " ";

        this.helpTexts[185] = "38\u3001\u6e05\u7a7a\u8fdc\u5f81\u961f\u4f0d";
        this.helpTexts[186] = "\u6743\u9650\u7b49\u7ea7\uff1a\u5927\u4e8e10";
        this.helpTexts[187] = "\u8bf4\u660e\uff1a\u91cd\u7f6e\u8fdc\u5f81\u961f\u4f0d\uff0c\u7528\u4e8e\u5408\u670d\u8fdc\u5f81\u51fa\u9519";
        this.helpTexts[188] = "\u683c\u5f0f\uff1a\u6e05\u7a7a\u8fdc\u5f81\u961f\u4f0d [\u73a9\u5bb6\u540d\u79f0]";
        this.helpTexts[189] = " ";

        this.helpTexts[190] = "39\u3001\u66f4\u6539\u5f62\u8c61";
        this.helpTexts[191] = "\u6743\u9650\u7b49\u7ea7\uff1a\u5927\u4e8e10";
        this.helpTexts[192] = "\u8bf4\u660e\uff1a\u66f4\u6539\u4eba\u7269\u5f62\u8c61";
        this.helpTexts[193] = "\u683c\u5f0f\uff1a\u66f4\u6539\u5f62\u8c61 [\u73a9\u5bb6\u540d\u79f0] [\u8863\u670d,\u5934\u53d1]";
        this.helpTexts[194] = " ";

        this.helpTexts[195] = "40\u3001\u6e05\u7a7a\u6392\u884c\u699c";
        this.helpTexts[196] = "\u6743\u9650\u7b49\u7ea7\uff1a\u5927\u4e8e10";
        this.helpTexts[197] = "\u8bf4\u660e\uff1a\u6e05\u7a7a\u6392\u884c\u699c\uff0c1\u6218\u529b 2\u7b49\u7ea7 3\u8d22\u5bcc 4\u58f0\u671b 5\u722c\u5854";
        this.helpTexts[198] = "\u683c\u5f0f\uff1a\u6e05\u7a7a\u6392\u884c\u699c [\u6392\u884c\u699c\u7c7b\u578b]";
        this.helpTexts[199] = " ";

        this.helpTexts[200] = "41\u3001\u9b54\u738b\u4f20\u9001";
        this.helpTexts[201] = "\u6743\u9650\u7b49\u7ea7\uff1a\u5927\u4e8e10";
        this.helpTexts[202] = "\u8bf4\u660e\uff1a\u589e\u52a0\u9b54\u738b\u4f20\u9001\u6b21\u6570";
        this.helpTexts[203] = "\u683c\u5f0f\uff1a\u9b54\u738b\u4f20\u9001 [\u73a9\u5bb6\u540d\u79f0<\u8f93\u5165-1\u4e3a\u5168\u4f53\u5728\u7ebf\u73a9\u5bb6>][\u6b21\u6570]";
        this.helpTexts[204] = " ";
        this.helpTexts[205] = "42\u3001\u91cd\u7f6e\u4e03\u65e5";
        this.helpTexts[206] = "\u6743\u9650\u7b49\u7ea7\uff1a\u5927\u4e8e10";
        this.helpTexts[207] = "\u8bf4\u660e\uff1a\u91cd\u7f6e\u4e03\u65e5\u5609\u5e74\u534e";
        this.helpTexts[208] = "\u683c\u5f0f\uff1a\u91cd\u7f6e\u4e03\u65e5 [\u73a9\u5bb6\u540d\u79f0]";
        this.helpTexts[209] = " ";
        this.helpTexts[210] = "43\u3001\u589e\u52a0\u6280\u80fd";
        this.helpTexts[211] = "\u6743\u9650\u7b49\u7ea7\uff1a\u5927\u4e8e10";
        this.helpTexts[212] = "\u8bf4\u660e\uff1a\u589e\u52a0\u6280\u80fd 1\u4e3b\u52a8 2\u88ab\u52a8";
        this.helpTexts[213] = "\u683c\u5f0f\uff1a\u589e\u52a0\u6280\u80fd [\u73a9\u5bb6\u540d\u79f0] [\u7f16\u53f7,\u7c7b\u578b]";
        this.helpTexts[214] = " ";
        this.helpTexts[215] = "44\u3001\u590d\u5236\u4eba\u7269";
        this.helpTexts[216] = "\u6743\u9650\u7b49\u7ea7\uff1a\u5927\u4e8e10";
        this.helpTexts[217] = "\u8bf4\u660e\uff1a\u590d\u5236\u4e00\u4e2a\u6307\u5b9a\u89d2\u8272\u5230\u4e00\u4e2a\u8d26\u53f7";
        this.helpTexts[218] = "\u683c\u5f0f\uff1a\u590d\u5236\u4eba\u7269 [\u73a9\u5bb6\u540d\u79f0] [\u65b0\u8d26\u53f7] [\u65b0\u4eba\u7269\u540d\u79f0]";
        this.helpTexts[219] = " ";
        this.helpTexts[220] = "45\u3001\u8ba2\u5236\u6218\u6597";
        this.helpTexts[221] = "\u6743\u9650\u7b49\u7ea7\uff1a\u5927\u4e8e10";
        this.helpTexts[222] = "\u8bf4\u660e\uff1a\u8ba2\u5236\u6218\u6597";
        this.helpTexts[223] = "\u683c\u5f0f\uff1a\u8ba2\u5236\u6218\u6597 [\u602a\u7269\u6570\u91cf] [\u7f16\u53f7,\u7b49\u7ea7] \"\u6570\u91cf\u5199\u591a\u5c11\u5c31\u662f\u5199\u51e0\u4e2a\u602a\u7269\"";
        this.helpTexts[224] = " ";
        this.helpTexts[225] = "46\u3001\u91cd\u7f6e\u4f63\u5175\u6309\u94ae";
        this.helpTexts[226] = "\u6743\u9650\u7b49\u7ea7\uff1a\u5927\u4e8e10";
        this.helpTexts[227] = "\u8bf4\u660e\uff1a\u91cd\u7f6e\u4f63\u5175\u6309\u94ae";
        this.helpTexts[228] = "\u683c\u5f0f\uff1a\u91cd\u7f6e\u4f63\u5175\u6309\u94ae [\u73a9\u5bb6\u540d\u79f0] [0\u5173\u95ed 1\u5f00\u542f]";
        this.helpTexts[229] = " ";
        this.helpTexts[230] = "47\u3001\u5220\u9664\u6280\u80fd";
        this.helpTexts[231] = "\u6743\u9650\u7b49\u7ea7\uff1a\u5927\u4e8e10";
        this.helpTexts[232] = "\u8bf4\u660e\uff1a\u5220\u9664\u6280\u80fd 1\u4e3b\u52a8 2\u88ab\u52a8";
        this.helpTexts[233] = "\u683c\u5f0f\uff1a\u5220\u9664\u6280\u80fd [\u73a9\u5bb6\u540d\u79f0] [\u7f16\u53f7,\u7c7b\u578b]";
        this.helpTexts[234] = " ";
        this.helpTexts[235] = "48\u3001\u4fee\u6539\u795e\u7f5a\u500d\u7387";
        this.helpTexts[236] = "\u6743\u9650\u7b49\u7ea7\uff1a\u5927\u4e8e10";
        this.helpTexts[237] = "\u8bf4\u660e\uff1a\u4fee\u6539\u795e\u7f5a\u500d\u7387 [\u57fa\u7840\u500d\u7387] [\u4f7f\u5f92\u500d\u7387] [\u795e\u738b\u500d\u7387]";
        this.helpTexts[238] = "\u683c\u5f0f\uff1a\u4fee\u6539\u795e\u7f5a\u500d\u7387 [\u57fa\u7840HPMP\u7684\u500d\u7387,\u57fa\u7840\u5c5e\u6027\u7684\u767e\u5206\u6bd4] [\u989d\u5916\u589e\u52a0\u7684\u4f7f\u5f92HPMP\u7684\u500d\u7387,\u989d\u5916\u589e\u52a0\u7684\u4f7f\u5f92\u5c5e\u6027\u7684\u767e\u5206\u6bd4] [\u989d\u5916\u589e\u52a0\u7684\u795e\u738bHPMP\u7684\u500d\u7387,\u989d\u5916\u589e\u52a0\u7684\u795e\u738b\u5c5e\u6027\u7684\u767e\u5206\u6bd4]";
        this.helpTexts[239] = " ";
        this.helpTexts[240] = "49\u3001\u589e\u52a0\u65f6\u88c5";
        this.helpTexts[241] = "\u6743\u9650\u7b49\u7ea7\uff1a\u5927\u4e8e10";
        this.helpTexts[242] = "\u8bf4\u660e\uff1a\u589e\u52a0\u65f6\u88c5";
        this.helpTexts[243] = "\u683c\u5f0f\uff1a\u589e\u52a0\u65f6\u88c5 [\u73a9\u5bb6\u540d\u79f0] [\u65f6\u88c5\u7f16\u53f7]";
        this.helpTexts[244] = " ";
        this.helpTexts[245] = "50\u3001\u6708\u5361\u7279\u6743";
        this.helpTexts[246] = "\u6743\u9650\u7b49\u7ea7\uff1a\u5927\u4e8e10";
        this.helpTexts[247] = "\u8bf4\u660e\uff1a\u6708\u5361\u7279\u6743  \u65f6\u95f4\u683c\u5f0f\u4e3a yyyy-MM-dd HH:mm:ss";
        this.helpTexts[248] = "\u683c\u5f0f\uff1a\u6708\u5361\u7279\u6743 [\u73a9\u5bb6\u540d\u79f0] [\u7279\u6743\u7c7b\u578b] [\u5f00\u59cb\u65f6\u95f4]";
        this.helpTexts[249] = " ";
        this.helpTexts[250] = "51\u3001\u590d\u5236\u4eba\u7269\u6570\u636e";
        this.helpTexts[251] = "\u6743\u9650\u7b49\u7ea7\uff1a\u5927\u4e8e10";
        this.helpTexts[252] = "\u8bf4\u660e\uff1a\u590d\u5236\u4eba\u7269\u6570\u636e";
        this.helpTexts[253] = "\u683c\u5f0f\uff1a\u590d\u5236\u4eba\u7269\u6570\u636e [\u65e7\u670d\u52a1\u5668\u540d\u79f0] [\u539f\u89d2\u8272\u540d\u79f0] [\u65b0\u89d2\u8272\u540d\u79f0] [\u539f\u8d26\u53f7] [\u590d\u5236\u8fdb\u7684\u8d26\u53f7] [\u6743\u9650\u7b49\u7ea7]";

        this.helpTexts[254] = " ";
        this.helpTexts[255] = "52\u3001\u5f00\u542f\u77ff\u5c71";
        this.helpTexts[256] = "\u6743\u9650\u7b49\u7ea7\uff1a\u5927\u4e8e10";
        this.helpTexts[257] = "\u8bf4\u660e\uff1a\u5f00\u542f\u77ff\u5c71";
        this.helpTexts[258] = "\u683c\u5f0f\uff1a\u5f00\u542f\u77ff\u5c71 [\u89d2\u8272\u540d\u79f0] [\u77ff\u5c71\u7f16\u53f7]";
        this.helpTexts[259] = " ";

        this.helpTexts[260] = "53\u3001\u5237\u65b0\u53ec\u5524\u4ee4\u6b21\u6570";
        this.helpTexts[261] = "\u6743\u9650\u7b49\u7ea7\uff1a\u5927\u4e8e10";
        this.helpTexts[262] = "\u8bf4\u660e\uff1a\u5237\u65b0\u53ec\u5524\u4ee4\u6b21\u6570";
        this.helpTexts[263] = "\u683c\u5f0f\uff1a\u5237\u65b0\u53ec\u5524\u4ee4\u6b21\u6570 [\u539f\u670d\u52a1\u5668\u540d\u79f0] [\u539f\u670d\u52a1\u5668\u89d2\u8272\u540d\u79f0] [\u89d2\u8272\u540d\u79f0]";


        // Centres the panel on the canvas: halving the width and height with a shift gives the
        // middle, e.g. an 800 by 480 canvas yields (400, 240) for a 480 by 320 panel.
        this.panel = new BackgroundPanel(GameCanvas.screenWidth >> 1, 
                                         GameCanvas.screenHeight >> 1, 480, 320, 3);

        // Sits on the panel's bottom edge at its left side and is half the panel's width, so this
        // button and the exit button together span the full width; both are 32 pixels high.
        this.chatButton = new ChatButton(this.panel.getLeft(), 
                                         this.panel.getBottom(), this.panel.width3 >> 1, 32, 36);       
        
        // The mirror of the chat button: same width and height, placed from the panel's right
        // edge.
        this.exitButton = new ExitButton(this.panel.getRight(), 
                                         this.panel.getBottom(), this.panel.width3 >> 1, 32, 40);

        // Horizontally centred, 8 pixels below the panel top and 48 pixels smaller than the panel
        // in each direction, e.g. 432 by 272 for the 480 by 320 panel, which leaves the bottom
        // strip free for the buttons.
        this.screen = new VerticalScrollPanel(this.panel.getMiddleX(), 
                                         this.panel.getTop() + 8, this.panel.width3 - 48, this.panel.height3 - 48, 17);

        // Adds the help lines in array order, so an entry's index is its position in the scroll
        // list.
        for(int i = 0; i < this.helpTexts.length; ++i) {

            // Wrapping width is the list's width, so long format lines break inside the visible
            // area instead of running past it.
            RichText text = new RichText(GameCanvas.font, this.helpTexts[i], this.screen.width3);    	         
            // 16777215 is 0xFFFFFF, white text on the black panel.
            text.baseColor = 16777215;

            this.screen.addChild(text);
        }

        // Keys are the decimal form of a label index; handleCommand looks them up with
        // String.valueOf of a byte, so a key must be written without leading zeros or padding.
        this.commandHandlers = new Hashtable();

        // Each entry pairs a label index with the encoder that turns the argument text into a
        // payload and supplies the code byte placed in front of it; the trailing comment names the
        // help block it belongs to.
        commandHandlers.put("1", new TextByteCodec());            // 提升权限
        commandHandlers.put("2", new LabeledIntRecord());              // 增加金钱
        commandHandlers.put("3", new NameIntEncoder());        // 增加经验
        commandHandlers.put("4", new TextIntPairCodec());               // 增加宝石
        commandHandlers.put("5", new IntShortTripleRecord());              // 地图移动
        commandHandlers.put("6", new SingleStringRecord());          // 召唤玩家
        //skip idx 7
        commandHandlers.put("8", new StringMultiByteRecord());   // 制造物品
        // Keys 7, 17 and 20 have no handler, while 35 and 54 have handlers but no help block; a
        // typed label that resolves to an unregistered index sends nothing.
        commandHandlers.put("9", new KeyedIntRecord());   // 增加职业经验
        commandHandlers.put("10", new LabelIntEncoder());   // 增加声望
        commandHandlers.put("11", new StringShortIntEncoder());   // 制造符文
        commandHandlers.put("12", new StringByteIntEncoder());   // 增加技能经验
        commandHandlers.put("13", new TitleIntEncoder());   // 制造特殊装备
        commandHandlers.put("14", new ByteEncoder());   // 清空活动列表
        commandHandlers.put("15", new TextCodec());   // 强制下线
        commandHandlers.put("16", new BytePairCodec());   // 发送礼包
        //skip idx 17
        commandHandlers.put("18", new IntCodec());   // 移动到NPC
        commandHandlers.put("19", new TextIntCodec19());   // 增加荣誉
        //skip idx 20
        commandHandlers.put("21", new IntTripleCodec());   // 增加佣兵
        commandHandlers.put("22", new ReplyingTextCodec());   // 查询逃跑佣兵
        commandHandlers.put("23", new TextIntCodec23());   // 增加角斗点数
        commandHandlers.put("24", new SixFieldCodec());   // 离线充值奖励
        commandHandlers.put("25", new TextCodec25());   // 重置角色职业
        commandHandlers.put("26", new PortedStringRecord());   // 制造魂石
        commandHandlers.put("27", new EmptyRecord());   // BOSS传送
        commandHandlers.put("28", new StringIntRecord());   // 角色转生
        commandHandlers.put("29", new NamedIntRecord());   // 解锁强魂
        commandHandlers.put("30", new PrefixedStringIntRecord());   // 白名单
        commandHandlers.put("31", new StringRecord());   // 转生修正
        commandHandlers.put("32", new PlainStringRecord());   // 查看背包信息
        commandHandlers.put("33", new CountedStringRecord());   // 查看玩家物品详细信息
        commandHandlers.put("34", new PairStringRecord());   // 制造转生神器
        // Registered without a matching help entry, so it can only be reached when
        // ActionLabels.labels holds a name at index 35.
        commandHandlers.put("35", new IntPairListEncoder());
        commandHandlers.put("36", new ShortArrayEncoder());   // 修改人物属性
        commandHandlers.put("37", new TextEncoder());   // 重置充值奖励
        commandHandlers.put("38", new NameEncoder());   // 清空远征队伍
        commandHandlers.put("39", new StringTwoIntEncoder());   // 更改形象
        commandHandlers.put("40", new ByteParseEncoder());   // 清空排行榜 
        commandHandlers.put("41", new TextIntCodec());   // 魔王传送
        commandHandlers.put("42", new TextCodec42());   // 重置七日
        commandHandlers.put("43", new TextIntByteCodec()); // 增加技能
        commandHandlers.put("44", new TripleTextCodec());   // 复制人物  
        commandHandlers.put("45", new IntShortListCodec());   // 订制战斗
        commandHandlers.put("46", new TextByteCodec46());   // 重置佣兵按钮
        commandHandlers.put("47", new TextIntByteCodec47());   // 删除技能
        commandHandlers.put("48", new ThreeEntryCodec());   // 修改神罚倍率
        commandHandlers.put("49", new TextShortCodec());   // 增加时装
        commandHandlers.put("50", new TaggedTripleRecord());   // 月卡特权  
        commandHandlers.put("51", new MultiStringByteRecord());   // 复制人物数据
        commandHandlers.put("52", new StringByteRecord());   // 开启矿山
        commandHandlers.put("53", new TripleStringRecord());   // 刷新召唤令次数
        // Highest key in the table; the label loop in handleCommand counts with a byte, so the
        // same scheme can only reach indices up to 127.
        commandHandlers.put("54", new ConditionalIntRecord());
    }

    /**
     * Order sets the stacking: panel first as the backdrop, then the list, then the buttons on
     * top.
     */
    @Override
    public void onPaint(BitmapGraphics g) {

    	this.panel.paint(g);
        this.screen.paint(g);
        this.chatButton.paint(g);
        this.exitButton.paint(g);
	}

	@Override
	public void onPointerPressed(int x, int y) {
		// The list is tested first and the chain is exclusive, so a press inside the list never
		// arms a button even where their areas meet.
		if(this.screen.contains(x, y)) {
			this.screen.pointerPressed(x, y);
		}
		else if(this.chatButton.contains(x, y)) {
			// Arms the button only; the action runs on release, which lets a user cancel by
			// dragging off before lifting.
			this.chatButton.push(true);
		}
		else if(this.exitButton.contains(x, y)) {
			this.exitButton.push(true);
		}
	}

	@Override
	public void onPointerReleased(int x, int y) {
		// An action fires only if the button was armed by the press and the release is still
		// inside it, so a press that starts on one button and ends on the other triggers neither.
		if(this.chatButton.pressed && this.chatButton.contains(x, y)) {
			this.chatButton.action();
		}
		else if(this.exitButton.pressed && this.exitButton.contains(x, y)) {
			this.exitButton.action();
		}

		// Both buttons are disarmed on every release, after any action has run, so no button stays
		// highlighted if the finger left it.
		this.chatButton.push(false);
		this.exitButton.push(false);
		// Always forwarded, even when the press began on a button, so the list can end any drag it
		// is tracking.
		this.screen.pointerReleased(x, y);
	}

	@Override
	public void onPointerDragged(int x, int y) {
		// Only the list reacts to drags; the buttons keep their armed state until release.
		this.screen.pointerDragged(x, y);
	}

	/**
	 * Parses one line typed in the chat field and sends at most one packet. The name is the text
	 * before the first space and the arguments are everything after it. An empty or null line, a
	 * name with no space after it, an index without a handler and an encoder that returns null all
	 * end without sending.
	 */
	public void handleCommand(String command) {
		if(command == null || command.equals("")) {
			return;
		}

        // This single exact phrase is handled locally: it opens a MailDialog over an empty unit
        // list instead of building a packet, and needs no arguments or space.
        if(command.equals("\u56fd\u5e86\u793c\u5305")){
        	ScreenManager.pushScreen(new MailDialog(new Vector<Unit>()));
        	return;
        }
        
		// Only the first space splits the line, so the arguments may hold further spaces that the
		// encoder must handle itself.
		int componentIndex = command.indexOf(' ');
		// a command needs a name and its arguments separated by a space
		if(componentIndex < 0) {
			return;
		}
		// Stays 0 when no label matches, and no handler is registered under "0", so an unknown
		// name falls through to sending nothing.
		byte labelIndex = 0;
		String segment1 = command.substring(0, componentIndex);
		// Equivalent to the text after componentIndex, e.g. "NAME alice 100" gives "alice 100"
		// here, and "NAME " with a trailing space gives an empty string that is still passed to
		// the encoder.
		String segment2 = command.substring(command.indexOf(' ') + 1);
		// Exact, case-sensitive comparison, and the first match wins, so if a name appeared twice
		// in ActionLabels.labels the lower index would be used. Example: when "NAME" sits at
		// labels[2], labelIndex becomes 2 and key "2" selects the LabeledIntRecord encoder.
		for(byte i = 0; i < ActionLabels.labels.length; i++) {
			if(ActionLabels.labels[i].equals(segment1)) {
				labelIndex = i;
				break;
			}
		}

		// The cast runs before the try block, so a stored value that is not a PacketEncoder would
		// throw out of this method instead of being caught below.
		PacketEncoder handler = (PacketEncoder)this.commandHandlers.get(String.valueOf(labelIndex));
		if(handler != null) {
			try {
				// The encoder parses the argument text itself; whatever it throws on malformed
				// input is caught below, so a bad argument only prints a stack trace.
				byte[] payload = handler.encode(segment2);
				// A null payload lets an encoder reject its input without throwing, and nothing is
				// sent in that case.
				if (payload == null) {
					return;
				}
				// The packet is assembled in memory: first the encoder's one-byte code, then its
				// payload as it came back. The code is what tells the commands apart, because
				// every packet leaves with the same type.
				ByteArrayOutputStream buffer = new ByteArrayOutputStream();
				PrefixedDataOutput writer = new PrefixedDataOutput(buffer);
				writer.writeByte(handler.getCode());
				writer.writeBytes(payload);
				// The bytes are copied out before the streams are closed, so closing them cannot
				// affect the packet.
				byte[] packet = buffer.toByteArray();
				buffer.close();
				writer.close();
				// Every command shares the packet type -2; the receiving side tells them apart by
				// the code byte at the start of the packet.
				GameMain.engineBridge.sendPacket((byte) -2, packet);
				return;
			}
			catch (Exception e) {
				// Failures from encoding, writing or sending are printed and dropped; the user
				// gets no message and the console stays open.
				e.printStackTrace();
			}
			return;
		}
	}

	/**
	 * Inner class so it can sit inside this screen's layout; it shares its drawing style with
	 * ChatButton, and only the label and the action differ.
	 */
	public class ExitButton extends ActionButton {

		/**
		 * Sets the geometry fields inherited from ActionButton directly; getLeft, getTop and the
		 * middle getters derive their results from these values together with anchor.
		 */
		public ExitButton(int posX, int posY, int width, int height, int anchor) {
			this.posX = posX;
			this.posY = posY;
			this.width3 = width;
			this.height3 = height;
			this.anchor = anchor;
		}

        @Override
        public void paint(BitmapGraphics g) {

            // 12632256 is 0xC0C0C0, a light grey shown while the button is armed; 16777215 is
            // white when it is not.
            if (this.pressed) {
            	g.setColor(12632256);
            } else {
                g.setColor(16777215);
            }
            g.fillRect(this.getLeft(), this.getTop(), this.width3, this.height3);
            // Red border (0xFF0000) drawn over the fill, over the same rectangle.
            g.setColor(16711680);
            g.strokeRect(this.getLeft(), this.getTop(), this.width3, this.height3);
            g.setColor(255);
            // Blue (255 is 0x0000FF) label, raised half a font height from the button's middle,
            // e.g. a middle of 300 with fontHeight 20 puts the text at 290, so one line sits
            // across the centre.
            g.drawString("退出", this.getMiddleX(), this.getMiddleY() - (GameCanvas.fontHeight >> 1), 17);
        }

		@Override
		public void action() {
			// Runs from onPointerReleased; what a null screen does is decided by ScreenManager.
			ScreenManager.pushScreen(null);
        }		
	}

	/**
	 * Opens a native Android text field over the game canvas for typing a command; the typed line
	 * comes back to handleCommand on the outer GameMenu instance.
	 */
	public class ChatButton extends ActionButton {

		public ChatButton(int posX, int posY, int width, int height, int anchor) {
			this.posX = posX;
			this.posY = posY;
			this.width3 = width;
			this.height3 = height;
			this.anchor = anchor;
		}

		@Override
		public void action() {
			// Layout and view ids come from the app's generated resource holders; the EditText id
			// must exist inside the inflated layout, or findViewById returns null and the calls
			// below fail.
			int layoutId = LayoutIds.chatinput;
			int editTextId = ViewIds.chatEditText;
			// Callback run by EditorKeyListener when input is confirmed; it is created before the
			// views so it can be handed to the listener at the end.
			final InputAction onEnter = new InputAction() {
					@Override
					public void action(EditText editText) {
						// Blank input is ignored, but the input layout is removed in either case,
						// so confirming an empty field still closes it.
						String text = editText.getText().toString();
						if (text != null && !text.equals("")) {						
							GameMenu.this.handleCommand(text);
						}
						// Removes the last child of the root layout, which assumes the input
						// layout added below is still the top view; a view added after it would be
						// removed instead.
						GameActivity.removeChild(GameActivity.rootLayout.getChildCount() - 1);
					}
				};
			// Other overlay views are cleared first so only one input layout is present, which the
			// removal in onEnter relies on.
			GameActivity.clearViews();
			// Inflated with no parent, then attached through GameActivity.addView so it becomes
			// the last child of the root layout.
			LinearLayout inputLayout = (LinearLayout)GameActivity.instance.getLayoutInflater().inflate(layoutId, null);
			GameActivity.addView(inputLayout);
			// Searched through the activity, so the view must already be attached; this call has
			// to follow addView.
			EditText editText = (EditText)GameActivity.instance.findViewById(editTextId);
			// Focus is enabled and requested before showSoftInput, since the keyboard is shown for
			// the focused field.
			editText.setFocusable(true);
			editText.setFocusableInTouchMode(true);
			editText.requestFocus();
			editText.setHint("输入指令内容");
			// Input is capped at 35 characters, so a command name with its arguments longer than
			// that cannot be typed; setFilters replaces any filters set in the layout.
			InputFilter.LengthFilter filter = new InputFilter.LengthFilter(35);
			editText.setFilters(new InputFilter[] {filter});
			// 6 is the value of Android's EditorInfo.IME_ACTION_DONE, so the keyboard shows a done
			// action that the editor listener can catch.
			editText.setImeOptions(6);
			// "input_method" is the service name Android uses for the InputMethodManager.
			InputMethodManager imManager = (InputMethodManager)GameActivity.instance.getSystemService("input_method");
			imManager.showSoftInput(editText, 0);
			// One listener object serves both the keyboard's editor action and hardware key
			// events, so confirmation works either way and both routes call onEnter.
			EditorKeyListener editListener = new EditorKeyListener(editText, onEnter);
			editText.setOnEditorActionListener(editListener);
			editText.setOnKeyListener(editListener);
		}

        /**
         * Same colours and layout as ExitButton.paint; only the label text differs.
         */
        @Override
        public void paint(BitmapGraphics g) {

            if (this.pressed) {
            	g.setColor(12632256);
            } else {
                g.setColor(16777215);
            }
            g.fillRect(this.getLeft(), this.getTop(), this.width3, this.height3);
            g.setColor(16711680);
            g.strokeRect(this.getLeft(), this.getTop(), this.width3, this.height3);
            g.setColor(255);
            // Label is drawn last so it sits above the fill and the border.
            g.drawString("指令", this.getMiddleX(), this.getMiddleY() - (GameCanvas.fontHeight >> 1), 17);
        }
	}

   /**
    * Plain backdrop widget with no input handling of its own; the screen only reads its edges and
    * size to place the other widgets.
    */
   public class BackgroundPanel extends Widget {

	    /**
	     * Stores the geometry the same way as the buttons, and the edge getters derive from it;
	     * with anchor 3 the outer code passes the canvas middle as the position.
	     */
	    public BackgroundPanel(int posX, int posY, int width, int height, int anchor) {
	        this.posX = posX;
	        this.posY = posY;
	        this.width3 = width;
	        this.height3 = height;
	        this.anchor = anchor;
	    }
	    
        @Override
        public void paint(BitmapGraphics g) {

            // Colour 0 is black, the contrast for the white help text drawn on top.
            g.setColor(0);
            g.fillRect(this.getLeft(), this.getTop(), this.width3, this.height3);
        }
    }
}
