/*
 * Collects static helpers for a game client and for Android resource handling. Game-side state
 * lives in static fields. The chat-history vectors are filled through addToMixedHistory and
 * addToTeamHistory, which both feed addToChatHistory, and lookup tables are built lazily by
 * loadAbilityTable and loadFriendsPingTable. The resource helpers work in small chains:
 * hasAttribute gates the get*Attr readers, parsePathNodes feeds parsePath, and parseFontFamily
 * relies on skipSubtree and loadBase64Arrays, which calls decodeBase64Array. Parent-activity
 * lookups build on getParentActivityName, and the remaining methods map numeric ids to names,
 * colors or weights through fixed switch tables. None of the add methods allocates its vector, so
 * the history vectors must already be assigned before any of them runs.
 */
package app.resources;

import HD.ui.describe.propdata.PropDescribeConnect;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.os.StrictMode;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Base64;
import android.util.Log;
import android.util.LongSparseArray;
import android.util.StateSet;
import android.util.TypedValue;
import android.util.Xml;
import android.view.View;
import android.view.ViewParent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import androidx.appcompat.widget.TooltipCompatHandler;
import androidx.appcompat.widget.WithHint;
import androidx.core.content.res.ComplexColorCompat;
import androidx.core.content.res.FontResourcesParserCompat;
import androidx.core.graphics.PathParser;
import androidx.core.graphics.drawable.TintAwareDrawable;
import androidx.core.graphics.drawable.WrappedDrawableApi14;
import androidx.core.provider.FontRequest;

import app.chat.ChatMessage;
import app.data.PropertyList;
import app.graphics.GameImage;
import app.io.PrefixedDataInput;
import app.loading.GameMain;
import app.util.TextUtil;

import describe.attr.AttributeProp;
import describe.attr.BindingProp;
import describe.attr.CompositeProp;
import describe.attr.CookingProp;
import describe.attr.DescriptionProp;
import describe.attr.DurabilityProp;
import describe.attr.EnergyRestoreProp;
import describe.attr.EnhanceProp;
import describe.attr.EquipProp;
import describe.attr.EquipmentProp;
import describe.attr.GemSlotProp;
import describe.attr.LevelProp;
import describe.attr.LevelRequirementProp;
import describe.attr.MedicineProp;
import describe.attr.MercenaryProp;
import describe.attr.MultiAttrProp;
import describe.attr.ObtainPathProp;
import describe.attr.RecipeProp;
import describe.attr.RecoverProp;
import describe.attr.SpecialProp;
import describe.attr.ValueModProp;
import describe.attr.WeightProp;

import game.data.ArtifactLoader;
import game.sprite.ResourceLoader;
import game.ui.ImageCache;
import game.unit.Unit;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import game.ScreenManager;

public class ResourceHelper {
    /**
     * Maps a group name, taken from a bracketed header line, to a line of the ability file. It is
     * filled by loadAbilityTable, and once non-null it stops any later reload.
     */
    public static Hashtable abilityTable;
    /**
     * Null until loadFriendsPingTable first runs. After that it stays non-null even when no record
     * is stored, so the load is not repeated.
     */
    public static Hashtable friendsPingTable;
    /**
     * The recent-record vectors are bounded buffers. addToChatHistory caps allChatHistory at 100,
     * while addToTeamHistory and addToMixedHistory cap teamHistory and mixedHistory at 50.
     * When a buffer is full the oldest entry is dropped first.
     */
    public static Vector allChatHistory;
    public static Vector whisperHistory;
    /**
     * Written only by addToTeamHistory in this class. Each message added here is also appended to
     * allChatHistory.
     */
    public static Vector teamHistory;
    public static Vector guildHistory;
    public static Vector areaHistory;
    public static Vector worldHistory;
    public static Vector systemHistory;
    /**
     * Written only by addToMixedHistory in this class. Each message added here is also appended to
     * allChatHistory, so it counts against both caps.
     */
    public static Vector mixedHistory;
    public static Field unusedField;
    /**
     * Cached reflective handle for the cache's unthemed-entries field, resolved on the first
     * flushThemedResourceCache call. It stays null if that lookup failed, and
     * unthemedEntriesLookedUp stops a retry.
     */
    public static Field unthemedEntriesField;

    /**
     * The platform cache class found by name on the first flushThemedResourceCache call. It stays
     * null if the class does not exist.
     */
    public static Class themedResourceCacheClass;
    public static Field spareField;
    public static Method unusedMethod;
    public static Method spareMethod;

    public static int count;
    public static int mode;

    public static boolean abilityLoaded;
    public static boolean unusedFlag;
    /**
     * Set after the first class lookup whether or not it succeeded, so the Class.forName search
     * runs at most once.
     */
    public static boolean themedCacheLookedUp;
    /**
     * Set after the first field lookup whether or not it succeeded, so getDeclaredField runs at
     * most once.
     */
    public static boolean unthemedEntriesLookedUp;
    public static boolean spareFlag;
    public static boolean extraFlag;
    public static boolean isInitialized;

    /**
     * Holds the screen pushed by showNotice. While it is non-null, further notices are dropped.
     */
    public static AnimatedScreen noticeScreen;
    public static ResourceLoader listener;

    
    /**
     * Only the first call creates and pushes the screen. Later calls, and their text, are ignored
     * until noticeScreen is set back to null.
     */
    public static void showNotice(String text) {
        // The field is assigned inside the argument expression, so it is already non-null when
        // pushScreen runs.
        if(noticeScreen == null) { ScreenManager.pushScreen(noticeScreen = new AnimatedScreen(text)); }
    }
    
    
    public static void loadAbilityTable() {
        // A non-null table ends the call, even one left partly filled by an earlier failed read,
        // so the file is read at most once.
        if(abilityTable != null) { return; }
        
        // The table is assigned before any reading, so an exception below leaves an empty or
        // partial table in place rather than null.
        abilityTable = new Hashtable();
        // try-with-resources closes both the reader and the underlying stream on every exit,
        // including the return at the end of the data.
        try (
                   InputStream abilityStream = GameMain.openInputFile("expedition_ability.dat");
                 BufferedReader abilityReader = new BufferedReader(new InputStreamReader(abilityStream))) {
            // abilityGroup persists across lines, so every body line is stored under the most
            // recent header. Lines before any header go under the initial empty group name.
            String readContent, abilityGroup = "";
            do {
                // reading stops at the end of the file or at the first empty line
                if((readContent = abilityReader.readLine()) == null || readContent.equals("")) {
                    return;
                } else {
                    readContent =  readContent.trim();
                    // A line starting with '[' is a header. The group name is the text between it
                    // and the first ']', so "[fire]" gives "fire".
                    if(readContent.charAt(0) == 91) {
                        abilityGroup = readContent.substring(1, readContent.indexOf(93));
                    } else {
                        // put replaces any earlier value. When a group has several body lines,
                        // only the last one is kept; "[a]", "x", "y" leaves a mapped to "y".
                        abilityTable.put(abilityGroup, readContent);
                    }
                }
            } while(true);
        } catch(final Exception ex) {
            // The error is printed and swallowed, and the table keeps whatever was read before the
            // failure.
            ex.printStackTrace();
        }
    }

    
    /**
     * Loads the friends-ping keys once, and only when SettingStore.hasKey returns true for
     * FRIENDSPING_RMS. The data is a short count followed by that many UTF strings. Each key maps
     * to itself, so the table works as a set and duplicates collapse.
     */
    public static void loadFriendsPingTable() {
        // The table is created before the store is checked. A missing record or a read error
        // therefore still leaves an empty, non-null table, and later calls skip loading.
        if(friendsPingTable == null) {
            friendsPingTable = new Hashtable();
            if(app.data.SettingStore.hasKey("FRIENDSPING_RMS")) {
                String key;
                try {
                    // Reads record number 1 under that key. Its bytes hold the whole serialized
                    // set.
                    byte[] allRecords = app.data.SettingStore.readRecord("FRIENDSPING_RMS", 1);
                    ByteArrayInputStream inputStream = new ByteArrayInputStream(allRecords);
                    DataInputStream dataInput = new PrefixedDataInput(inputStream);
                    // The count is a signed short, so a negative value runs the loop zero times
                    // and leaves the table empty.
                    short counter = dataInput.readShort();
                    for (int i = 0; i < counter; i++) {
                        key = dataInput.readUTF();
                        friendsPingTable.put(key, key);
                    }
                    inputStream.close();
                    dataInput.close();
                } catch(final Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    
    /**
     * Compares against the fifteen profession names in the same order getProfessionName uses, so
     * the two methods are inverses for ids 1 to 15. Matching is exact, so any other text,
     * including extra spaces, gives 0. A null argument throws NullPointerException at the first
     * equals call.
     */
    public static byte professionNameToId(String professionString) {
        if(professionString.equals("旅行者"))  return 1;
        if(professionString.equals("战士"))  return 2;
        if(professionString.equals("圣骑士"))  return 3;
        if(professionString.equals("游侠"))  return 4;
        if(professionString.equals("魔法师"))  return 5;
        if(professionString.equals("牧师"))  return 6;
        if(professionString.equals("术士"))  return 7;
        if(professionString.equals("财宝猎人"))  return 8;
        if(professionString.equals("战术家"))  return 9;
        if(professionString.equals("游荡者"))  return 10;
        if(professionString.equals("药剂师"))  return 11;
        if(professionString.equals("武器工匠"))  return 12;
        if(professionString.equals("防具工匠"))  return 13;
        if(professionString.equals("首饰匠"))  return 14;
        if(professionString.equals("厨师"))  return 15;
        return 0;
    }
    
    
    /**
     * Maps description type codes 1 to 22 to a new instance of the matching describe.attr class,
     * and every call builds a fresh object. Any other code prints a message containing the
     * rejected code and returns null, so callers must check for null.
     */
    public static PropDescribeConnect createPropDescribe(int type) {
        PropDescribeConnect propDescribeConnect = null;
        switch(type) {
            case 1 : propDescribeConnect = new EquipProp();
                break;
            case 2 : propDescribeConnect = new EquipmentProp();
                break;
            case 3 : propDescribeConnect = new ValueModProp();
                break;
            case 4 : propDescribeConnect = new DurabilityProp();
                break;
            case 5 : propDescribeConnect = new LevelRequirementProp();
                break;
            case 6 : propDescribeConnect = new GemSlotProp();
                break;
            case 7 : propDescribeConnect = new SpecialProp();
                break;
            case 8 : propDescribeConnect = new EnhanceProp();
                break;
            case 9 : propDescribeConnect = new CompositeProp();
                break;
            case 10 : propDescribeConnect = new DescriptionProp();
                break;
            case 11 : propDescribeConnect = new MedicineProp();
                break;
            case 12 : propDescribeConnect = new LevelProp();
                break;
            case 13 : propDescribeConnect = new RecoverProp();
                break;
            case 14 : propDescribeConnect = new RecipeProp();
                break;
            case 15 : propDescribeConnect = new CookingProp();
                break;
            case 16 : propDescribeConnect = new EnergyRestoreProp();
                break;
            case 17: propDescribeConnect = new ObtainPathProp();
                break;
            case 18: propDescribeConnect = new AttributeProp();
                break;
            case 19: propDescribeConnect = new MultiAttrProp();
                break;
            case 20: propDescribeConnect = new BindingProp();
                break;
            case 21: propDescribeConnect = new WeightProp();
                break;
            case 22: propDescribeConnect = new MercenaryProp();
                break;
            default : System.out.println(type + "没有该说明类型的实例对象");
                break;
        }
        return propDescribeConnect;
    }

    
    /**
     * Builds the key as type, '#' and label, so type 5 and label "ring" give "5#ring". It reports
     * whether indexOf finds that key in the shared artifact data.
     */
    public static boolean containsEntry(int type, String label) {
        // Creates the shared ArtifactLoader on first use. The lookup below never sees a null
        // instance, whichever caller runs first.
        if(ArtifactLoader.instance == null) { ArtifactLoader.instance = new ArtifactLoader(); }
        return ArtifactLoader.instance.artifacts.indexOf(type + "#" + label) != -1;
    }
    
    
    /**
     * Sends the single command byte 132 through GameMain.engineBridge. An IOException is only
     * printed, so callers cannot tell whether the command went out.
     */
    public static final void resetState() {
        try {
            GameMain.engineBridge.sendCommand(((byte)132));
        } catch(final IOException ex) {
            ex.printStackTrace();
        }
    }

    
    /**
     * Fills an empty editorInfo.hintText from the nearest ancestor that implements WithHint,
     * walking up while each parent is a View. It stops at the first such ancestor even if that
     * hint is null. The connection is returned unchanged, and a null connection skips the search.
     */
    public static InputConnection applyHintText(InputConnection connection, EditorInfo editorInfo, View view) {
        if(connection != null && (editorInfo.hintText == null)) {
            ViewParent viewParent = view.getParent();
            while(viewParent instanceof View) {
                if(viewParent instanceof WithHint) {
                    editorInfo.hintText = ((WithHint)viewParent).getHint();
                    break;
                }
                viewParent = viewParent.getParent();
            }
        }
        return connection;
    }

    
    /**
     * Splits SVG-style path text into one PathDataNode per command letter, each holding that
     * command's numbers. Null input returns null. Tracing "M10,20L30-5z" gives the pieces "M10,20"
     * and "L30-5", which become M[10,20] and L[30,-5], followed by z[] added after the loop.
     */
    public static PathParser.PathDataNode[] parsePathNodes(String pathStr) {
        if (pathStr == null) {
            return null;
        }
        // fromIndex marks where the current command piece begins. start sits one past it, so the
        // search for the next letter does not stop on the piece's own command letter.
        int fromIndex = 0;
        int start = 1;
        ArrayList pathList = new ArrayList();
        // Each pass cuts pathStr from fromIndex up to end, where end is the next command letter or
        // the end of the string.
        while (start < pathStr.length()) {
            int end;
            // find the next command letter; 'e' and 'E' belong to exponents
            for (end = start; end < pathStr.length(); ++end) {
                char current = pathStr.charAt(end);
                // The expression (c - 'Z') * (c - 'A') <= 0 holds exactly when c lies between 'A'
                // and 'Z' inclusive, and the second product does the same for lowercase.
                if (((current - 'Z') * (current - 'A') <= 0 || (current - 'z') * (current - 'a') <= 0)
                        && current != 'e' && current != 'E') {
                    break;
                }
            }
            // Trimming drops spaces between the last number and the next letter. A piece that is
            // only whitespace becomes empty and adds no node.
            String nVerb = pathStr.substring(fromIndex, end).trim();
            if (nVerb.length() > 0) {
                float[] nValue;
                // z and Z take no arguments, so their text is not scanned for numbers and they get
                // an empty array.
                if (nVerb.charAt(0) != 'z' && nVerb.charAt(0) != 'Z') {
                    try {
                        // A piece of n characters can hold at most n - 1 numbers after its letter,
                        // so this buffer never overflows. It is trimmed to the real count
                        // afterwards.
                        float[] results = new float[nVerb.length()];
                        int count = 0;
                        int length = nVerb.length();
                        int endPosition;
                        // Scanning starts at 1 to skip the command letter. Each outer pass reads
                        // one number, from startPosition up to a separator or the end of the
                        // piece.
                        for (int startPosition = 1; startPosition < length; startPosition = endPosition) {
                            endPosition = startPosition;
                            boolean endOfNumber = false;
                            boolean endWithNegOrDot = false;
                            boolean seenDot = false;
                            boolean afterExponent = false;
                            for (; endPosition < nVerb.length(); endPosition++) {
                                char current = nVerb.charAt(endPosition);
                                // A space ends the number and cancels any pending exponent.
                                if (current == ' ') {
                                    endOfNumber = true;
                                    afterExponent = false;
                                } else if (current == 'E' || current == 'e') {
                                    afterExponent = true;
                                } else {
                                    switch (current) {
                                        case ',':
                                            endOfNumber = true;
                                            break;
                                        case '-':
                                            // a minus sign that does not follow an exponent starts a new number
                                            if (endPosition != startPosition && !afterExponent) {
                                                endWithNegOrDot = true;
                                                endOfNumber = true;
                                            }
                                            break;
                                        // In "L.5.5", the first dot is kept and the second one
                                        // begins another number, giving 0.5 and 0.5.
                                        case '.':
                                            if (!seenDot) {
                                                seenDot = true;
                                                break;
                                            }
                                            // a second dot starts a new number
                                            endWithNegOrDot = true;
                                            endOfNumber = true;
                                            break;
                                        default:
                                            break;
                                    }
                                    // Every character other than e or E clears the exponent flag.
                                    // In "1e5-2", the '-' after the 5 therefore starts a new
                                    // number, giving 100000 and -2.
                                    afterExponent = false;
                                }
                                if (endOfNumber) {
                                    break;
                                }
                            }
                            // Two separators in a row give an empty range, which adds nothing, so
                            // "L1,,2" yields 1 and 2 rather than a zero between them.
                            if (startPosition < endPosition) {
                                results[count++] = Float.parseFloat(nVerb.substring(startPosition, endPosition));
                            }
                            // a sign or dot that ended the number belongs to the next one
                            if (!endWithNegOrDot) {
                                endPosition++;
                            }
                        }
                        // Trims the buffer to the count of numbers actually parsed.
                        nValue = ResourceHelper.copyFloatRange(results, 0, count);
                    }
                    catch (final NumberFormatException ex) {
                        // Text that Float.parseFloat rejects, such as "1.2e", is rethrown as a
                        // RuntimeException whose message quotes the whole command piece.
                        throw new RuntimeException("error in parsing \"" + nVerb + "\"", ex);
                    }
                } else {
                    nValue = new float[0];
                }
                // After trimming, the first character is the command letter. Its case is kept, so
                // relative and absolute commands stay distinct.
                char verb = nVerb.charAt(0);
                pathList.add(new PathParser.PathDataNode(verb, nValue));
            }
            // The letter at end becomes the first character of the next piece.
            fromIndex = end;
            start = end + 1;
        }
        // The loop stops once start passes the last index, so a command letter in the final
        // position, such as a closing 'z', is never cut as a piece. This check adds it with no
        // arguments.
        if (start - fromIndex == 1 && fromIndex < pathStr.length()) {
            pathList.add(new PathParser.PathDataNode(pathStr.charAt(fromIndex), new float[0]));
        }
        return (PathParser.PathDataNode[]) pathList.toArray(new PathParser.PathDataNode[pathList.size()]);
    }

    
    /**
     * Converts path text into an android.graphics.Path through parsePathNodes and PathParser's
     * node-to-path conversion. Null text returns null rather than an empty Path. A failure while
     * building the path is rethrown with the path text in the message.
     */
    public static Path parsePath(String pathStr) {
        Path path = new Path();
        PathParser.PathDataNode[] pathNodes = ResourceHelper.parsePathNodes(pathStr);
        if (pathNodes != null) {
            try {
                PathParser.PathDataNode.nodesToPath(pathNodes, path);
            }
            catch (final RuntimeException ex) {
                throw new RuntimeException(TextUtil.concat("Error in parsing ", pathStr), ex);
            }
            return path;
        }
        return null;
    }

    
    /**
     * Appends either "null" or the class's simple name, '{' and the identity hash in hex, for
     * example "Foo{1b6d3586". No closing brace is written, so the caller appends the rest of the
     * summary.
     */
    public static void appendObjectSummary(Object object, StringBuilder stringBuilder) {
        if (object == null) {
            stringBuilder.append("null");
        }
        else {
            String className = object.getClass().getSimpleName();
            int indexOfLastDot = 0;
            // Anonymous classes have an empty simple name, so the full binary name is used instead
            // and cut after its last '.' (char 46). "a.b.Outer$1" becomes "Outer$1".
            if (className.length() <= 0) {
                className = object.getClass().getName();
                indexOfLastDot = className.lastIndexOf(46);
                if (indexOfLastDot > 0) {
                    indexOfLastDot += 1;
                    className = className.substring(indexOfLastDot);
                }
            }
            stringBuilder.append(className);
            stringBuilder.append('{');
            stringBuilder.append(Integer.toHexString(System.identityHashCode(object)));
        }
    }
    
    
    /**
     * Requests the image named after the id plus ".png" from ImageCache, using the same second
     * argument 2 for both tries. If that gives null it tries "wen.png", and that fallback can
     * itself return null.
     */
    public static GameImage loadZodiacIcon(int zodiacId) {
        GameImage zodiacGameImage = ImageCache.acquireImage(zodiacId + ".png", 2);
        if(zodiacGameImage == null) { zodiacGameImage = ImageCache.acquireImage("wen.png", 2); }
        return zodiacGameImage;
    }

    
    /**
     * Keeps mixedHistory at no more than 50 entries by dropping the oldest, then also records
     * the message in allChatHistory.
     */
    public static void addToMixedHistory(final ChatMessage chatMessage) {
        if (ResourceHelper.mixedHistory.size() >= 50) {
            ResourceHelper.mixedHistory.removeElementAt(0);
        }
        ResourceHelper.mixedHistory.addElement(chatMessage);
        // Because this also calls addToChatHistory, each mixed message is stored twice and counts
        // toward the larger allChatHistory cap as well.
        ResourceHelper.addToChatHistory(chatMessage);
    }
    
    /**
     * Only an upper bound is applied, so 9 gives 6 while -3 is returned as -3.
     */
    public static int clampToSix(int n)
    {
        return Math.min(6 , n);
    }
    
    
    /**
     * Looks up the int array stored under the decimal text of containerId. An array of exactly one
     * -1 acts as a wildcard that accepts any typeId. Otherwise the array is scanned for typeId, so
     * {4, 7} with 7 gives true. A missing key, a null array or no match gives false.
     */
    public static boolean hasIdValue(int containerId, int typeId) {
        // Creates the shared PropertyList on first use so the lookup below always has an instance.
        if(PropertyList.instance == null) { PropertyList.instance = new PropertyList(); }
        PropertyList propertyList = PropertyList.instance;
        boolean hasValue = false;
        if(propertyList.propertyLists.containsKey(String.valueOf(containerId))) {
           int[] values = (int[])propertyList.propertyLists.get(String.valueOf(containerId));
           if(values != null) {
               if(values.length == 1 && values[0] == -1) { return true; }
               else {
                   for(int i = 0; i < values.length; ++i) {
                       if(values[i] == typeId) {
                           hasValue = true;
                           break;
                       }
                   }
               }
           }
        }
        return hasValue;
    }
    
    
    /**
     * Reads the TypedArray only when the parser's current tag carries attrName in the android
     * namespace. Otherwise defaultValue is returned without touching the array. attrName and
     * attrResId must name the same attribute, or a present attribute leads to reading a different
     * index.
     */
    public static int getIntAttr(TypedArray typedArray, XmlPullParser xmlPullParser, String attrName, int attrResId, int defaultValue) {
        return !ResourceHelper.hasAttribute(xmlPullParser, attrName) ? defaultValue : typedArray.getInt(attrResId, defaultValue);
    }

    
    /**
     * From API 26 on, the platform tooltip is used. Below that, a pending TooltipCompatHandler bound to
     * this view is cleared first. Empty text then removes the long-click and hover listeners, and
     * non-empty text constructs a new TooltipCompatHandler for the view.
     */
    public static void setTooltip(final View view, final CharSequence charSequence) {
        if (Build.VERSION.SDK_INT >= 26) {
            view.setTooltipText(charSequence);
        }
        else {
            if (TooltipCompatHandler.sPendingHandler != null && TooltipCompatHandler.sPendingHandler.mAnchor == view) {
                // The pending handler is cleared only when it is anchored to this view, so a
                // pending handler for another view is left alone.
                TooltipCompatHandler.setPendingHandler(null);
            }
            if (TextUtils.isEmpty(charSequence)) {
                if (TooltipCompatHandler.sActiveHandler != null && TooltipCompatHandler.sActiveHandler.mAnchor == view) {
                    TooltipCompatHandler.sActiveHandler.hide();
                }
                view.setOnLongClickListener(null);
                view.setLongClickable(false);
                view.setOnHoverListener(null);
            }
            else {
                // The new handler is not stored here. The view keeps no reference to it through
                // this method.
                new TooltipCompatHandler(view, charSequence);
            }
        }
    }

    
    /**
     * Keeps teamHistory at no more than 50 entries, dropping the oldest first, and also records
     * the message in allChatHistory.
     */
    public static void addToTeamHistory(ChatMessage chatMessage) {
        if (ResourceHelper.teamHistory.size() >= 50) {
            ResourceHelper.teamHistory.removeElementAt(0);
        }
        ResourceHelper.teamHistory.addElement(chatMessage);
        ResourceHelper.addToChatHistory(chatMessage);
    }
    
    
    /**
     * Without PackageManager.GET_META_DATA, metaData would not be filled. The
     * manifest parentActivityName takes precedence, and otherwise the
     * android.support.PARENT_ACTIVITY meta-data is used. A name starting with '.' is prefixed with
     * the package name. Throws if the component is unknown.
     */
    public static String getParentActivityName(Context context, ComponentName componentName) throws PackageManager.NameNotFoundException {
        ActivityInfo activityInfo;
        String parentActivityName = (activityInfo = context.getPackageManager().getActivityInfo(componentName, PackageManager.GET_META_DATA)).parentActivityName;
        if (parentActivityName != null) {
            return parentActivityName;
        }
        if (activityInfo.metaData == null) {
            return null;
        }
        String parentMetaData = activityInfo.metaData.getString("android.support.PARENT_ACTIVITY");
        if (parentMetaData == null) {
            return null;
        }
        // A relative name such as ".Main" in package app.pkg becomes "app.pkg.Main". A name
        // without a leading dot is returned as written.
        if (parentMetaData.charAt(0) == '.') {
            parentActivityName = context.getPackageName() + parentMetaData;
        }
        else {
            parentActivityName = parentMetaData;
        }
        return parentActivityName;
    }
    
    
    /**
     * Tests presence only, and only in the android namespace. The same attribute name in the app
     * namespace, or with no namespace, is reported as absent.
     */
    public static boolean hasAttribute(final XmlPullParser xmlPullParser, final String name) {
        return null != xmlPullParser.getAttributeValue("http://schemas.android.com/apk/res/android", name);
    }
    
    
    /**
     * Returns a new array of length to minus from, and slots past the end of the source stay 0. On
     * a 3-element source, from 1 to 5 copies 2 values and leaves 2 zeros. from greater than to
     * throws IllegalArgumentException, and from outside 0 to length throws
     * ArrayIndexOutOfBoundsException.
     */
    public static float[] copyFloatRange(float[] floatArray, int from, int to) {
        if (from > to) {
            throw new IllegalArgumentException();
        }
        final int length = floatArray.length;
        if (from < 0 || from > length) {
            throw new ArrayIndexOutOfBoundsException();
        }
        final int realLen = to - from;
        // copyLen limits the copy to what the source really holds, while result keeps the full
        // requested length.
        final int copyLen = Math.min(realLen, length - from);
        final float[] result = new float[realLen];
        System.arraycopy(floatArray, from, result, 0, copyLen);
        return result;
    }
    
    
    /**
     * Tries up to 100 names in the app cache directory, each built from ".font", the process id,
     * the thread id and an index from 0 to 99. It returns the first file that createNewFile newly
     * creates. Existing names and IO errors move on to the next index, and after 100 failures the
     * result is null.
     */
    public static File createTempFontFile(Context context) {
        String name = TextUtil.newBuilderFrom(".font").append(android.os.Process.myPid()).append("-").append(android.os.Process.myTid()).append("-").toString();
        for (int i = 0; i < 100; ++i) {
            File newFile = new File(context.getCacheDir(), TextUtil.concatInt(name, i));
            try {
                if (newFile.createNewFile()) {
                    return newFile;
                }
            }
            catch (IOException ex) {}
        }
        return null;
    }

    
    /**
     * Same presence check as getIntAttr, returning a float from the TypedArray.
     */
    public static float getFloatAttr(TypedArray typedArray, XmlPullParser xmlPullParser, String attrName, int attrResId, float defaultValue) {
        return !ResourceHelper.hasAttribute(xmlPullParser, attrName) ? defaultValue : typedArray.getFloat(attrResId, defaultValue);
    }
    
    
    /**
     * The parser must stand on the <selector> start tag. Each direct <item> child becomes one
     * entry, and deeper elements and other tags are skipped.
     */
    public static ColorStateList inflateColorStateList(Resources resources, final XmlPullParser xmlPullParser, final AttributeSet attributeSet, final Resources.Theme theme) throws XmlPullParserException, IOException {
        final String name = xmlPullParser.getName();
        if (!name.equals("selector")) {
            throw new XmlPullParserException(xmlPullParser.getPositionDescription() + ": invalid color state list tag " + name);
        }
        int count = 0;
        // Both arrays start with 20 slots and grow as items arrive. count is always the number of
        // filled slots.
        int[][] stateSpecList = new int[20][];
        int[] colorList = new int[20];
        // innerDepth is the depth of the direct children of <selector>. Only items at that depth
        // are read.
        int innerDepth = xmlPullParser.getDepth() + 1;
        int eventType;
        while ((eventType = xmlPullParser.next()) != XmlPullParser.END_DOCUMENT) {
            final int depth = xmlPullParser.getDepth();
            // An end tag above the children's depth can only be </selector>, so parsing stops
            // there and leaves the parser on it.
            if (depth < innerDepth && eventType == XmlPullParser.END_TAG) {
                break;
            }
            if (eventType != XmlPullParser.START_TAG || depth > innerDepth || !xmlPullParser.getName().equals("item")) {
                continue;
            }
            final int[] colorStateListItem = androidx.core.R.styleable.ColorStateListItem;
            TypedArray itemAttributes;
            // Without a theme, attributes are read from the set alone and theme references are not
            // resolved. With a theme, they are resolved through it.
            if (theme == null) {
                itemAttributes = resources.obtainAttributes(attributeSet, colorStateListItem);
            }
            else {
                itemAttributes = theme.obtainStyledAttributes(attributeSet, colorStateListItem, 0, 0);
            }
            // A missing color falls back to magenta, 0xFFFF00FF.
            final int color = itemAttributes.getColor(androidx.core.R.styleable.ColorStateListItem_android_color, Color.MAGENTA);
            float alphaMod = 1.0f;
            // The android:alpha attribute wins over the app-namespace alpha. With neither
            // attribute, the factor stays 1 and the color's own alpha is kept.
            if (itemAttributes.hasValue(androidx.core.R.styleable.ColorStateListItem_android_alpha)) {
                alphaMod = itemAttributes.getFloat(androidx.core.R.styleable.ColorStateListItem_android_alpha, 1.0f);
            }
            else if (itemAttributes.hasValue(androidx.core.R.styleable.ColorStateListItem_alpha)) {
                alphaMod = itemAttributes.getFloat(androidx.core.R.styleable.ColorStateListItem_alpha, 1.0f);
            }
            itemAttributes.recycle();
            // Every attribute other than color and the two alpha attributes is treated as a state
            // flag. state_pressed="true" adds the state id, and state_pressed="false" adds its
            // negation.
            int attributeCount = attributeSet.getAttributeCount();
            int[] stateSpec = new int[attributeCount];
            int stateCount = 0;
            for (int i = 0; i < attributeCount; ++i) {
                int attributeNameResource = attributeSet.getAttributeNameResource(i);
                if (attributeNameResource != android.R.attr.color && attributeNameResource != android.R.attr.alpha
                        && attributeNameResource != app.resid.AttrIds.alpha) {
                    // states set to false are stored negated
                    if (!attributeSet.getAttributeBooleanValue(i, false)) {
                        attributeNameResource = -attributeNameResource;
                    }
                    stateSpec[stateCount] = attributeNameResource;
                    stateCount++;
                }
            }
            // Cuts the state array down to the stateCount entries actually filled.
            stateSpec = StateSet.trimStateSet(stateSpec, stateCount);
            // the item's alpha scales the alpha channel of its color
            final int alphaColor = color & 0xFFFFFF | Math.round(Color.alpha(color) * alphaMod) << 24;
            if (count != 0 && stateSpec.length == 0) {}
            ++count;
            // Growth happens only when count passes the current length. A full 20-slot array
            // reaches count 21 and grows to (21 - 1) * 2 = 40 slots, and 8 slots are used only
            // when count - 1 is at most 4.
            if (count > colorList.length) {
                final int[] newColors = new int[(count - 1 <= 4) ? 8 : ((count - 1) * 2)];
                System.arraycopy(colorList, 0, newColors, 0, count - 1);
                colorList = newColors;
            }
            colorList[count - 1] = alphaColor;
            // The state list grows the same way as the color list, so both arrays always have room
            // for index count - 1.
            if (count > stateSpecList.length) {
                final Object[] newStateSpecs = (Object[])Array.newInstance(stateSpecList.getClass().getComponentType(), (count - 1 > 4) ? ((count - 1) * 2) : 8);
                System.arraycopy(stateSpecList, 0, newStateSpecs, 0, count - 1);
                stateSpecList = (int[][])newStateSpecs;
            }
            stateSpecList[count - 1] = stateSpec;
        }
        // Copies exactly count entries, so ColorStateList gets arrays without empty trailing
        // slots. A selector with no items gives an empty list.
        final int[] colors = new int[count];
        final int[][] stateSpecs = new int[count][];
        System.arraycopy(colorList, 0, colors, 0, count);
        System.arraycopy(stateSpecList, 0, stateSpecs, 0, count);
        return new ColorStateList(stateSpecs, colors);
    }
    
    
    /**
     * Maps the whole file content as a read-only buffer. The descriptor and the stream are both
     * closed on exit, and a mapped buffer stays valid after its channel closes. A null descriptor
     * or any IOException gives null.
     */
    public static ByteBuffer mapFontFile(Context context, CancellationSignal cancellationSignal, Uri uri) {
        ContentResolver contentResolver = context.getContentResolver();
        try (ParcelFileDescriptor parcelFileDescriptor = contentResolver.openFileDescriptor(uri, "r", cancellationSignal)) {
            if (parcelFileDescriptor == null) {
                return null;
            }
            try (FileInputStream fileInputStream = new FileInputStream(parcelFileDescriptor.getFileDescriptor())) {
                FileChannel channel = fileInputStream.getChannel();
                long size = channel.size();
                return channel.map(FileChannel.MapMode.READ_ONLY, 0L, size);
            }
        }
        catch (IOException ex) {
            return null;
        }
    }

    
    /**
     * This is the shared sink for addToMixedHistory and addToTeamHistory. Called directly, it
     * records the message only in allChatHistory.
     */
    public static void addToChatHistory(final ChatMessage chatMessage) {
        if (ResourceHelper.allChatHistory.size() >= 100) {
            ResourceHelper.allChatHistory.removeElementAt(0);
        }
        ResourceHelper.allChatHistory.addElement(chatMessage);
    }
    
    
    /**
     * A null unit gives false. Mode 7 units are checked against the shared artifact data with the
     * key unitId, '#' and name, the same key form containsEntry builds. Mode 39 units count only
     * for ids 16550 to 16556, and every other mode gives false.
     */
    public static boolean isSpecialItem(Unit unit) {
        if(unit == null) { return false; }
        if(unit.mode == 7) {
             if(ArtifactLoader.instance == null) {
                 ArtifactLoader.instance = new ArtifactLoader();
             }
             return ArtifactLoader.instance.artifacts != null && (ArtifactLoader.instance.artifacts.indexOf(unit.unitId + "#" + unit.name) != -1);
        } else {
            if(unit.mode == 39) {
                switch(unit.unitId) {
                   case 16550:
                   case 16551:
                   case 16552:
                   case 16553:
                   case 16554:
                   case 16555:
                   case 16556:
                       return true;
               }
            }
            return false;
        }
    }
    
    
    /**
     * Same presence check as getIntAttr. The value is read as a resolved color from the
     * TypedArray.
     */
    public static int getColorAttr(TypedArray typedArray, XmlPullParser xmlPullParser, String attrName, int attrResId, int defaultValue) {
        return !ResourceHelper.hasAttribute(xmlPullParser, attrName) ? defaultValue : typedArray.getColor(attrResId, defaultValue);
    }
    
    
    /**
     * Builds a new array with a new node for each element through PathDataNode's copy constructor.
     * A null input gives null.
     */
    public static PathParser.PathDataNode[] copyPathData(PathParser.PathDataNode[] source) {
        if (source == null) {
            return null;
        }
        final PathParser.PathDataNode[] destination = new PathParser.PathDataNode[source.length];
        for (int i = 0; i < source.length; ++i) {
            destination[i] = new PathParser.PathDataNode(source[i]);
        }
        return destination;
    }

    
    /**
     * Tries the platform's own parent intent first, then falls back to getParentActivityName. An
     * unknown own component is rethrown as IllegalArgumentException. If the parent has no declared
     * parent of its own, it is wrapped with makeMainActivity; otherwise a plain component intent
     * is built. An unknown parent class is logged and gives null.
     */
    public static Intent getParentActivityIntent(final Activity activity) {
        final Intent parentActivityIntent = activity.getParentActivityIntent();
        if (parentActivityIntent != null) {
            return parentActivityIntent;
        }
        String parentActivityName;
        try {
            parentActivityName = ResourceHelper.getParentActivityName(activity, activity.getComponentName());
        }
        catch (final PackageManager.NameNotFoundException ex) {
            throw new IllegalArgumentException(ex);
        }
        if (parentActivityName == null) {
            return null;
        }
        // This constructor takes the package from the activity, so the parent is resolved in the
        // app's own package.
        final ComponentName componentName = new ComponentName(activity, parentActivityName);
        try {
            Intent parentIntentFor;
            if (ResourceHelper.getParentActivityName(activity, componentName) == null) {
                parentIntentFor = Intent.makeMainActivity(componentName);
            }
            else {
                parentIntentFor = new Intent().setComponent(componentName);
            }
            return parentIntentFor;
        }
        catch (final PackageManager.NameNotFoundException ex) {
            Log.e("NavUtils", "getParentActivityIntent: bad parentActivityName '" + parentActivityName + "' in manifest");
            return null;
        }
    }
    
    
    /**
     * Returns 0 when the permission is granted and its app-op, if any, allows it. It returns -1
     * when the permission is denied or no package can be found for the uid, and -2 when the app-op
     * check does not allow it. Permissions with no app-op return 0 right after the grant check.
     */
    public static int checkPermissionOp(final Context context, final String permission) {
        final int myPid = android.os.Process.myPid();
        final int myUid = android.os.Process.myUid();
        final String packageName = context.getPackageName();
        if (context.checkPermission(permission, myPid, myUid) == PackageManager.PERMISSION_DENIED) {
            return -1;
        }
        String permissionToOp;
        if (Build.VERSION.SDK_INT >= 23) {
            permissionToOp = AppOpsManager.permissionToOp(permission);
        }
        else {
            permissionToOp = null;
        }
        if (permissionToOp == null) {
            return 0;
        }
        String targetPackage = packageName;
        // If the context gives no package name, the first package sharing this uid is used. An
        // empty or null list ends with -1.
        if (packageName == null) {
            final String[] packagesForUid = context.getPackageManager().getPackagesForUid(myUid);
            if (packagesForUid == null || packagesForUid.length <= 0) {
                return -1;
            }
            targetPackage = packagesForUid[0];
        }
        int opResult;
        if (Build.VERSION.SDK_INT >= 23) {
            // noteProxyOpNoThrow records the operation for the target package and returns a mode
            // instead of throwing on denial.
            opResult = context.getSystemService(AppOpsManager.class).noteProxyOpNoThrow(permissionToOp, targetPackage);
        }
        else {
            opResult = AppOpsManager.MODE_IGNORED;
        }
        // Every mode other than MODE_ALLOWED, including MODE_DEFAULT, is reported as -2.
        if (opResult != AppOpsManager.MODE_ALLOWED) {
            return -2;
        }
        return 0;
    }
    
    
    public static void setDrawableTint(final Drawable drawable, final int tint) {
        drawable.setTint(tint);
    }
    
    
    /**
     * Overwrites the file with everything left in inputStream, copying in 1024-byte chunks. It
     * returns false after logging any IOException. Disk writes are allowed on this thread only for
     * the copy, because the previous StrictMode policy is restored in finally. The input stream is
     * not closed here.
     */
    public static boolean copyStreamToFile(final File file, final InputStream inputStream) {
        final StrictMode.ThreadPolicy allowThreadDiskWrites = StrictMode.allowThreadDiskWrites();
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(file, false);
            final byte[] buffer = new byte[1024];
            while (true) {
                final int read = inputStream.read(buffer);
                if (read == -1) {
                    break;
                }
                fileOutputStream.write(buffer, 0, read);
            }
            return true;
        }
        catch (IOException ex) {
            Log.e("TypefaceCompatUtil", "Error copying resource contents to temp file: " + ex.getMessage());
            return false;
        }
        finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                }
                catch (IOException ex) {}
            }
            StrictMode.setThreadPolicy(allowThreadDiskWrites);
        }
    }
    
    
    /**
     * Only an explicit android-namespace attribute is read. A value of a color type is used as it
     * is. Any other value is inflated from its resource id, and an inflation error or null result
     * falls back to defaultValue.
     */
    public static ComplexColorCompat getComplexColor(TypedArray typedArray, XmlPullParser xmlPullParser, Resources.Theme theme, String attrName, int index, int defaultValue) {
        if (ResourceHelper.hasAttribute(xmlPullParser, attrName)) {
            TypedValue typedValue = new TypedValue();
            typedArray.getValue(index, typedValue);
            // plain color values are used directly
            if (typedValue.type >= TypedValue.TYPE_FIRST_COLOR_INT && typedValue.type <= TypedValue.TYPE_LAST_COLOR_INT) {
                return new ComplexColorCompat(null, null, typedValue.data);
            }
            ComplexColorCompat inflate;
            try {
                // index is reused to hold the referenced resource id, which is what
                // ComplexColorCompat.inflate loads.
                inflate = ComplexColorCompat.inflate(typedArray.getResources(), (index = typedArray.getResourceId(index, 0)), theme);
            }
            catch (Exception ex) {
                Log.e("ComplexColorCompat", "Failed to inflate ComplexColor.", ex);
                inflate = null;
            }
            if (inflate != null) {
                return inflate;
            }
        }
        return new ComplexColorCompat(null, null, defaultValue);
    }
    
    
    /**
     * Two node arrays match when they have the same length and each pair has the same command
     * (mType) and argument count; argument values are not compared. A null on either side gives
     * false, even when both are null.
     */
    public static boolean pathDataEquals(PathParser.PathDataNode[] nodes, PathParser.PathDataNode[] targetNodes) {
        if (nodes == null || targetNodes == null) {
            return false;
        }
        if (nodes.length != targetNodes.length) {
            return false;
        }
        for (int i = 0; i < nodes.length; ++i) {
            if (nodes[i].mType != targetNodes[i].mType || nodes[i].mParams.length != targetNodes[i].mParams.length) {
                return false;
            }
        }
        return true;
    }
    
    public static void setDrawableTintList(final Drawable drawable, final ColorStateList colorStateList) {
        drawable.setTintList(colorStateList);
    }
    
    
    /**
     * Opens the raw resource, copies it through copyStreamToFile and always closes the stream
     * here, since copyStreamToFile leaves it open. A resId that does not exist throws
     * Resources.NotFoundException to the caller.
     */
    public static boolean copyRawResource(final File file, final Resources resources, final int resId) {
        InputStream inputStream = null;
        try {
            inputStream = resources.openRawResource(resId);
            return ResourceHelper.copyStreamToFile(file, inputStream);
        }
        finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                }
                catch (IOException ex) {}
            }
        }
    }
    
    public static void setDrawableTintMode(final Drawable drawable, final PorterDuff.Mode tintMode) {
        drawable.setTintMode(tintMode);
    }
    
    
    // Clears the unthemed entries of a ThemedResourceCache through reflection.
    public static void flushThemedResourceCache(final Object cache) {
        // The class lookup runs once, and the flag is set even when it fails. After a failure,
        // every later call returns at the next check without searching again.
        if (!ResourceHelper.themedCacheLookedUp) {
            try {
                ResourceHelper.themedResourceCacheClass = Class.forName("android.content.res.ThemedResourceCache");
            }
            catch (ClassNotFoundException ex) {
                Log.e("ResourcesFlusher", "Could not find ThemedResourceCache class", ex);
            }
            ResourceHelper.themedCacheLookedUp = true;
        }
        if (ResourceHelper.themedResourceCacheClass == null) {
            return;
        }
        if (!ResourceHelper.unthemedEntriesLookedUp) {
            try {
                (ResourceHelper.unthemedEntriesField = ResourceHelper.themedResourceCacheClass.getDeclaredField("mUnthemedEntries")).setAccessible(true);
            }
            catch (NoSuchFieldException ex) {
                Log.e("ResourcesFlusher", "Could not retrieve ThemedResourceCache#mUnthemedEntries field", ex);
            }
            ResourceHelper.unthemedEntriesLookedUp = true;
        }
        if (ResourceHelper.unthemedEntriesField == null) {
            return;
        }
        LongSparseArray longSparseArray = null;
        try {
            // cache must be a ThemedResourceCache instance. Field.get throws
            // IllegalArgumentException for any other object, and this method does not catch it.
            longSparseArray = (LongSparseArray)ResourceHelper.unthemedEntriesField.get(cache);
        }
        catch (IllegalAccessException ex) {
            Log.e("ResourcesFlusher", "Could not retrieve value from ThemedResourceCache#mUnthemedEntries", ex);
        }
        if (longSparseArray != null) {
            // Clearing the array empties the cached unthemed entries in place. The cache object
            // itself is not replaced.
            longSparseArray.clear();
        }
    }
    
    /**
     * The output keeps the input order, and one malformed entry makes
     * Base64.decode throw IllegalArgumentException for the whole call.
     */
    public static List<byte[]> decodeBase64Array(String[] encodedStrings) {
        ArrayList<byte[]> list = new ArrayList<byte[]>();
        for (String encoded : encodedStrings) {
            list.add(Base64.decode(encoded, Base64.DEFAULT));
        }
        return list;
    }
    
    
    /**
     * Reads the first element of a font XML resource. A font-family with authority, package and
     * query set becomes a provider entry carrying its certificate lists. Otherwise each direct
     * <font> child becomes a file entry. A family with no font children returns null.
     */
    public static FontResourcesParserCompat.FamilyResourceEntry parseFontFamily(final XmlPullParser xmlPullParser, final Resources resources) throws XmlPullParserException, IOException {
        int eventType;
        // Skips prolog events up to the first start tag. Reaching the document end first throws
        // "No start tag found".
        do {
            eventType = xmlPullParser.next();
        } while (eventType != XmlPullParser.START_TAG && eventType != XmlPullParser.END_DOCUMENT);
        if (eventType != XmlPullParser.START_TAG) {
            throw new XmlPullParserException("No start tag found");
        }
        // require throws unless the current tag is a start tag named font-family.
        xmlPullParser.require(XmlPullParser.START_TAG, null, "font-family");
        if (xmlPullParser.getName().equals("font-family")) {
            final TypedArray familyAttributes = resources.obtainAttributes(Xml.asAttributeSet(xmlPullParser), androidx.core.R.styleable.FontFamily);
            final String authority = familyAttributes.getString(androidx.core.R.styleable.FontFamily_fontProviderAuthority);
            final String providerPackage = familyAttributes.getString(androidx.core.R.styleable.FontFamily_fontProviderPackage);
            final String query = familyAttributes.getString(androidx.core.R.styleable.FontFamily_fontProviderQuery);
            final int resourceId = familyAttributes.getResourceId(androidx.core.R.styleable.FontFamily_fontProviderCerts, 0);
            // When the attributes are absent, the fetch strategy defaults to 1 and the timeout to
            // 500.
            final int fetchStrategy = familyAttributes.getInteger(androidx.core.R.styleable.FontFamily_fontProviderFetchStrategy, 1);
            final int fetchTimeout = familyAttributes.getInteger(androidx.core.R.styleable.FontFamily_fontProviderFetchTimeout, 500);
            familyAttributes.recycle();
            if (authority != null && providerPackage != null && query != null) {
                // Children of a provider family are skipped up to the family's end tag, so the
                // parser ends just past this element.
                while (xmlPullParser.next() != XmlPullParser.END_TAG) {
                    skipSubtree(xmlPullParser);
                }
                return new FontResourcesParserCompat.ProviderResourceEntry(new FontRequest(authority, providerPackage, query, loadBase64Arrays(resources, resourceId)), fetchStrategy, fetchTimeout);
            }
            final ArrayList<FontResourcesParserCompat.FontFileResourceEntry> fontEntries = new ArrayList<FontResourcesParserCompat.FontFileResourceEntry>();
            while (xmlPullParser.next() != XmlPullParser.END_TAG) {
                if (xmlPullParser.getEventType() == XmlPullParser.START_TAG) {
                    if (xmlPullParser.getName().equals("font")) {
                        final TypedArray fontAttributes = resources.obtainAttributes(Xml.asAttributeSet(xmlPullParser), androidx.core.R.styleable.FontFamilyFont);
                        int weightIndex;
                        // Each font value prefers the app-namespace attribute and falls back to
                        // the android: attribute.
                        if (fontAttributes.hasValue(androidx.core.R.styleable.FontFamilyFont_fontWeight)) {
                            weightIndex = androidx.core.R.styleable.FontFamilyFont_fontWeight;
                        }
                        else {
                            weightIndex = androidx.core.R.styleable.FontFamilyFont_android_fontWeight;
                        }
                        final int weight = fontAttributes.getInt(weightIndex, 400);
                        int styleIndex;
                        if (fontAttributes.hasValue(androidx.core.R.styleable.FontFamilyFont_fontStyle)) {
                            styleIndex = androidx.core.R.styleable.FontFamilyFont_fontStyle;
                        }
                        else {
                            styleIndex = androidx.core.R.styleable.FontFamilyFont_android_fontStyle;
                        }
                        // The style is italic only when its value is 1, and the default 0 means
                        // normal.
                        final boolean italic = 1 == fontAttributes.getInt(styleIndex, 0);
                        int ttcIndexAttr;
                        if (fontAttributes.hasValue(androidx.core.R.styleable.FontFamilyFont_ttcIndex)) {
                            ttcIndexAttr = androidx.core.R.styleable.FontFamilyFont_ttcIndex;
                        }
                        else {
                            ttcIndexAttr = androidx.core.R.styleable.FontFamilyFont_android_ttcIndex;
                        }
                        int variationIndex;
                        if (fontAttributes.hasValue(androidx.core.R.styleable.FontFamilyFont_fontVariationSettings)) {
                            variationIndex = androidx.core.R.styleable.FontFamilyFont_fontVariationSettings;
                        }
                        else {
                            variationIndex = androidx.core.R.styleable.FontFamilyFont_android_fontVariationSettings;
                        }
                        final String variationSettings = fontAttributes.getString(variationIndex);
                        final int ttcIndex = fontAttributes.getInt(ttcIndexAttr, 0);
                        int fontIndex;
                        if (fontAttributes.hasValue(androidx.core.R.styleable.FontFamilyFont_font)) {
                            fontIndex = androidx.core.R.styleable.FontFamilyFont_font;
                        }
                        else {
                            fontIndex = androidx.core.R.styleable.FontFamilyFont_android_font;
                        }
                        // The resource id and the string value come from the same chosen
                        // attribute. fileName is its string form, which is stored alongside the
                        // id.
                        final int fontResourceId = fontAttributes.getResourceId(fontIndex, 0);
                        final String fileName = fontAttributes.getString(fontIndex);
                        fontAttributes.recycle();
                        // Skips anything nested inside <font>, so the next outer iteration sees
                        // the following sibling.
                        while (xmlPullParser.next() != XmlPullParser.END_TAG) {
                            skipSubtree(xmlPullParser);
                        }
                        fontEntries.add(new FontResourcesParserCompat.FontFileResourceEntry(fileName, weight, italic, variationSettings, ttcIndex, fontResourceId));
                    }
                    else {
                        skipSubtree(xmlPullParser);
                    }
                }
            }
            // No <font> children means no usable family, and the method falls through to return
            // null.
            if (!fontEntries.isEmpty()) {
                return new FontResourcesParserCompat.FontFamilyFilesResourceEntry(fontEntries.toArray(new FontResourcesParserCompat.FontFileResourceEntry[fontEntries.size()]));
            }
        }
        else {
            skipSubtree(xmlPullParser);
        }
        return null;
    }

    
    /**
     * Same presence check as getIntAttr. An absent attribute gives null instead of a default.
     */
    public static String getStringAttr(TypedArray typedArray, XmlPullParser xmlPullParser, String attrName, int attrResId) {
        return !ResourceHelper.hasAttribute(xmlPullParser, attrName) ? null : typedArray.getString(attrResId);
    }
    
    /**
     * Returns the value unchanged, 0 included. Only negative values throw.
     */
    public static int checkNonNegative(final int value) {
        if (value < 0) {
            throw new IllegalArgumentException();
        }
        return value;
    }
    
    /**
     * Works like getParentActivityIntent for any component. The parent is resolved in the
     * component's own package, and NameNotFoundException from either lookup propagates to the
     * caller.
     */
    public static Intent getParentIntentFor(final Context context, final ComponentName componentName) throws PackageManager.NameNotFoundException {
        final String parentActivityName = ResourceHelper.getParentActivityName(context, componentName);
        if (parentActivityName == null) {
            return null;
        }
        final ComponentName parentComponent = new ComponentName(componentName.getPackageName(), parentActivityName);
        Intent parentIntentFor;
        if (ResourceHelper.getParentActivityName(context, parentComponent) == null) {
            parentIntentFor = Intent.makeMainActivity(parentComponent);
        }
        else {
            parentIntentFor = new Intent().setComponent(parentComponent);
        }
        return parentIntentFor;
    }
    
    /**
     * With a theme, theme references resolve; without one, only the attribute set itself is read.
     * Both default-style arguments are 0, so no default style is applied.
     */
    public static TypedArray obtainAttributes(Resources resources, Resources.Theme theme, AttributeSet attributeSet, int[] attrs)
    {
        if (theme == null) {
            return resources.obtainAttributes(attributeSet, attrs);
        }
        return theme.obtainStyledAttributes(attributeSet, attrs, 0, 0);


    }
    // The id names either a typed array of string-array ids or a single string array of base64 entries.
    public static List<List<byte[]>> loadBase64Arrays(Resources resources, int resID)
    {
        // Resource id 0 means no certificates and gives an immutable empty list.
        if (resID == 0) {
            return Collections.emptyList();
        }
        TypedArray typedArray = resources.obtainTypedArray(resID);
        try
        {
            if (typedArray.length() == 0) {
                return Collections.emptyList();
            }
            ArrayList certificateLists = new ArrayList();
            // A first element that is not a reference means
            // resID itself is the single string array. Nested ids of 0 are skipped.
            if (typedArray.getType(0) != TypedValue.TYPE_REFERENCE)
            {
                certificateLists.add(decodeBase64Array(resources.getStringArray(resID)));
                return certificateLists;
            }
            for (int i = 0; i < typedArray.length(); i += 1)
            {
                resID = typedArray.getResourceId(i, 0);
                if (resID != 0) {
                    certificateLists.add(decodeBase64Array(resources.getStringArray(resID)));
                }
            }
            return certificateLists;
        }
        finally
        {
            // The typed array is recycled on every path, including the early returns above.
            typedArray.recycle();
        }
    }
    
    /**
     * From API 23 on, the drawable is returned as is. Below that, it is wrapped in WrappedDrawableApi14
     * unless it already implements TintAwareDrawable.
     */
    public static Drawable wrapTintDrawable(final Drawable drawable) {
        Drawable wrapForTinting = drawable;
        if (Build.VERSION.SDK_INT < 23) {
            if (drawable instanceof TintAwareDrawable) {
                wrapForTinting = drawable;
            }
            else {
                wrapForTinting = new WrappedDrawableApi14(drawable);
            }
        }
        return wrapForTinting;
    }
    
    /**
     * Must be called with the parser on a start tag. depth counts open tags, and the method returns
     * right after the matching end tag. Text and other events
     * leave the count unchanged.
     */
    public static void skipSubtree(final XmlPullParser xmlPullParser) throws XmlPullParserException, IOException {
        int depth = 1;
        while (depth > 0) {
            final int next = xmlPullParser.next();
            if (next != XmlPullParser.START_TAG) {
                if (next != XmlPullParser.END_TAG) {
                    continue;
                }
                depth -= 1;
            }
            else {
                depth += 1;
            }
        }
    }

    
    /**
     * Fixed table: ids 49 to 56 and 60 to 71 give 4, 57 to 59 give 8, 72 and 73 give 7, and every
     * other id gives 5.
     */
    public static int getTypeWeight(int itemType) {
        switch(itemType) {
            case 49 : case 50 : case 51 : case 52 :
            case 53 : case 54 : case 55 : case 56 :
                return 4;
            case 57 : case 58 : case 59 :
                return 8;
            case 60 : case 61 : case 62 : case 63 :
            case 64 : case 65 : case 66 : case 67 :
            case 68 : case 69 : case 70 : case 71 :
                return 4;
            case 72 : case 73 :
                return 7;
            default:
                return 5;
        }
    }
    
    
    /**
     * Fixed table whose result does not rise with the id: 1 to 9 give 0, 10 to 13 give 3, 14 and
     * 15 give 1, 16 and 17 give 2, 18 and 19 give 4, 20 to 23 give 5, and anything else gives -1.
     */
    public static int getCategoryLevel(int categoryId) {
        switch(categoryId) {
            case 1: case 2: case 3: case 4: case 5:
            case 6: case 7: case 8: case 9:
                return 0;
            case 10: case 11: case 12: case 13:
                return 3;
            case 14 : case 15 :
                return 1;
            case 16 : case 17 :
                return 2;
            case 18 : case 19 :
                return 4;
            case 20 : case 21 : case 22 : case 23 :
                return 5;
            default:
                return -1;
        }
    }

    
    /**
     * Codes 1 to 21 and 23 to 37 each have their own label, and codes 38 to 41 reuse the labels of
     * 1 to 4. Code 22 and any other value return null, so callers must check for null.
     */
    public static String getAttributeName(int type) {
        String attrName = null;
        switch(type) {
            case 1 : case 38 :
                attrName ="物理攻击";
                break;
            case 2 : case 39 :
                attrName ="物理防御";
                break;
            case 3 : case 40 :
                attrName ="魔法攻击";
                break;
            case 4 : case 41 :
                attrName ="魔法防御";
                break;
            case 5 :
                attrName ="回避";
                break;
            case 6 :
                attrName ="命中";
                break;
            case 7 :
                attrName="最大生命";
                break;
            case 8 :
                attrName = "最大魔力";
                break;
            case 9 :
                attrName ="爆击率";
                break;
            case 10 :
                attrName ="绝对回避";
                break;
            case 11 :
                attrName ="力量";
                break;
            case 12 :
                attrName ="体质";
                break;
            case 13 :
                attrName ="精神";
                break;
            case 14 :
                attrName ="睿智";
                break;
            case 15 :
                attrName ="敏捷";
                break;
            case 16 :
                attrName ="幸运";
                break;
            case 17 :
                attrName ="水元素";
                break;
            case 18 :
                attrName ="火元素";
                break;
            case 19 :
                attrName ="风元素";
                break;
            case 20 :
                attrName ="土元素";
                break;
            case 21 :
                attrName ="行动力";
                break;
            case 23 :
                attrName ="佣兵可出战数";
                break;
            case 24 :
                attrName ="每回合恢复体力";
                break;
            case 25 :
                attrName ="每回合恢复魔力";
                break;
            case 26 :
                attrName ="每回合提高反击率";
                break;
            case 27 :
                attrName ="负重";
                break;
            case 28 :
                attrName ="格挡";
                break;
            case 29 :
                attrName ="反击";
                break;
            case 30 :
                attrName ="迅捷";
                break;
            case 31 :
                attrName ="专注";
                break;
            case 32 :
                attrName ="冥想";
                break;
            case 33 :
                attrName ="强运";
                break;
            case 34 :
                attrName ="统率";
                break;
            case 35 :
                attrName ="连携";
                break;
            case 36 :
                attrName ="等级需求";
                break;
            case 37 :
                attrName ="特性";
                break;
        }
        return attrName;
    }
    
    
    /**
     * Codes 1, 2, 3, 6, 7 and 9 have their own labels. 4, 5, 8, 10 to 16, 18 to 32 and 40 to 42
     * share one label. Everything else, including 17 and 33 to 39, gets the default label, so the
     * result is never null.
     */
    public static String getItemTypeName(int type) {
        String itemTypeName = null;
        switch(type) {
            case 1 : itemTypeName = "药品";
                break;
            case 2 : itemTypeName = "料理";
                break;
            case 3 : itemTypeName = "原料";
                break;
            case 6 : itemTypeName = "宝石";
                break;
            case 7 : itemTypeName = "装备";
                break;
            case 9 : itemTypeName = "工业品";
                break;
            case 4 : case 5 : case 8 :
            case 10 : case 11 : case 12 : case 13 :
            case 14 : case 15 : case 16 :
            case 18 : case 19 : case 20 : case 21 :
            case 22 : case 23 : case 24 : case 25 :
            case 26 : case 27 : case 28 : case 29 :
            case 30 : case 31 : case 32 :
            case 40 : case 41 : case 42 :
                itemTypeName = "特殊";
                break;
            default: itemTypeName = "其他";
        }
        return itemTypeName;
    }
    
    
    /**
     * Inverse of professionNameToId for ids 1 to 15. Any other id returns the empty string rather
     * than null.
     */
    public static String getProfessionName(int type) {
        String professionName = "";
        switch(type) {
            case 1 : professionName = "旅行者";
                break;
            case 2 : professionName = "战士";
                break;
            case 3 : professionName = "圣骑士";
                break;
            case 4 : professionName = "游侠";
                break;
            case 5 : professionName = "魔法师";
                break;
            case 6 : professionName = "牧师";
                break;
            case 7 : professionName = "术士";
                break;
            case 8 : professionName = "财宝猎人";
                break;
            case 9 : professionName = "战术家";
                break;
            case 10 : professionName = "游荡者";
                break;
            case 11 : professionName = "药剂师";
                break;
            case 12 : professionName = "武器工匠";
                break;
            case 13 : professionName = "防具工匠";
                break;
            case 14 : professionName = "首饰匠";
                break;
            case 15 : professionName = "厨师";
                break;
        }
        return professionName;
    }
    
    
    /**
     * Returns a 24-bit RGB value whose top byte is 0. Ids 1 to 10 each have a color, 11 to 15
     * share 0x2459ff, and every other id gives 0xffffff.
     */
    public static int getColorById(int type) {
        int typeColor = 0xffffff;
        switch(type) {
            case 1 : typeColor = 0x2d9b78;
                break;
            case 2 : typeColor = 0xc79c6e;
                break;
            case 3 : typeColor = 0xf58cba;
                break;
            case 4 : typeColor = 0xabd473;
                break;
            case 5 : typeColor = 0x69CCF0;
                break;
            case 6 : typeColor = 0xFAFFF0;
                break;
            case 7 : typeColor = 0x9482ca;
                break;
            case 8 : typeColor = 0xc41f3b;
                break;
            case 9 : typeColor = 0xff7d0a;
                break;
            case 10 : typeColor = 0xfff569;
                break;
            case 11 : case 12 : case 13: case 14: case 15 :
                    typeColor = 0x2459ff;
                break;
        }
        return typeColor;
    }
    
    
    /**
     * The same table as getColorById as six hex digits without a leading '#'. Letter case varies
     * between entries, for example "2D9B78" and "c79c6e", so exact string comparisons depend on
     * case.
     */
    public static String getHexColorById(int type) {
        String typeColorHex = "ffffff";
        switch(type) {
            case 1 : typeColorHex = "2D9B78";
                break;
            case 2 : typeColorHex = "c79c6e";
                break;
            case 3 : typeColorHex = "f58cba";
                break;
            case 4 : typeColorHex = "abd473";
                break;
            case 5 : typeColorHex = "69ccf0";
                break;
            case 6 : typeColorHex = "FAFFF0";
                break;
            case 7 : typeColorHex = "9482ca";
                break;
            case 8 : typeColorHex = "c41f3b";
                break;
            case 9 : typeColorHex = "ff7d0a";
                break;
            case 10 : typeColorHex = "fff569";
                break;
            case 11: case 12: case 13: case 14: case 15:
                typeColorHex = "2459ff";
                break;
        }
        return typeColorHex;
    }
    
    
    /**
     * itemType 42 overrides quality entirely. Qualities 0 to 5 map to fixed 24-bit colors, and any
     * other quality, including negatives, gives 0xa39480.
     */
    public static int getColorByQuality(int itemType, int quality) {
        if(itemType == 42) { return 0xED9121; }
        switch(quality) {
            case 0 :
                return 0xfafff0;
            case 1 :
                return 0x66ff66;
            case 2 :
                return 0x1e90ff;
            case 3 :
                return 0xa020f0;
            case 4 :
                return 0xff6103;
            case 5 :
                return 0xff00cb;
            default:
                return 0xa39480;
        }
    }
    
    
    /**
     * Text form of getColorByQuality's table, with the same itemType 42 override and fallback,
     * written as six uppercase hex digits.
     */
    public static String getColorHexByQuality(int itemType, int quality) {
        if(itemType == 42) { return "ED9121"; }
        String colorHex = null;
        switch(quality) {
            case 0:
                colorHex = "FAFFF0";
                break;
            case 1:
                colorHex = "66FF66";
                break;
            case 2:
                colorHex = "1E90FF";
                break;
            case 3:
                colorHex = "A020F0";
                break;
            case 4:
                colorHex = "FF6103";
                break;
            case 5:
                colorHex = "FF00CB";
                break;
            default:
                colorHex = "A39480";
        }
        return colorHex;
    }
    
    
    /**
     * Ids 0 to 11 select one of twelve fixed names in order, and any other id returns the empty
     * string.
     */
    public static String getZodiacName(int zodiacId) {
        String zodiacName = "";
        switch(zodiacId) {
            case 0:
                zodiacName = "牧羊座";
                break;
            case 1:
                zodiacName = "金牛座";
                break;
            case 2:
                zodiacName = "双子座";
                break;
            case 3:
                zodiacName = "巨蟹座";
                break;
            case 4:
                zodiacName = "狮子座";
                break;
            case 5:
                zodiacName = "室女座";
                break;
            case 6:
                zodiacName = "天秤座";
                break;
            case 7:
                zodiacName = "天蝎座";
                break;
            case 8:
                zodiacName = "射手座";
                break;
            case 9:
                zodiacName = "魔羯座";
                break;
            case 10:
                zodiacName = "宝瓶座";
                break;
            case 11:
                zodiacName = "双鱼座";
                break;
            default:
        }
        return zodiacName;
    }
}
