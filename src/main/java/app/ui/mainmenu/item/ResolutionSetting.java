/*
 * A menu button that opens a resolution picker. ResolutionScreen reads the options from
 * gamepixel.dat and lays them out two per row inside an ItemPanel. Its selected field tracks the
 * one checked option. The panel's event opens ResolutionConfirm. Its confirm writes the chosen
 * width and height to "pixel" slots 1 and 2, or removes that key when nothing is checked, and then
 * exits the game. Its cancel closes both screens and opens an ExchangeScreen.
 */
package app.ui.mainmenu.item;

import HD.connect.EventConnect;
import app.graphics.BitmapGraphics;
import app.loading.GameMain;
import app.prop.ui.ItemPanel;
import app.screen.PanelScreen;
import app.ui.mainmenu.MenuIcon;
import app.ui.mainmenu.button.MenuButton;
import app.ui.widget.HitArea;
import app.util.TextUtil;
import game.ui.RichText;
import game.ui.UiHelper;
import app.data.SettingStore;
import game.GameCanvas;
import game.Screen2;
import game.ScreenManager;
import ui.exchange.ExchangeScreen;
import ui.frame.Widget;
import ui.pager.SelectableItem;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;

public class ResolutionSetting extends MenuButton {
    @Override
    public void action() {
        ScreenManager.pushScreen(null);
        ScreenManager.pushScreen(new ResolutionScreen());
    }

    @Override
    public void paintOverlay(BitmapGraphics graphics) {

    }

    public class ResolutionScreen extends Screen2 {
        /**
         * Option strings as read from the file, in file order. ResolutionList builds one option
         * per entry.
         */
        public Vector<String> lines;

        public ResolutionList optionList;

        public ItemPanel menu;

        /**
         * The checked option, or null. It is set only when a release toggles an option, and
         * ResolutionConfirm.confirm() reads it.
         */
        public ResolutionOption selected;

        @Override
        public void onPaint(BitmapGraphics graphics) {
            UiHelper.drawDimBackground(graphics);
            // The panel is recentred on the middle of the screen every frame.
            menu.position(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
            menu.paint(graphics);
        }

        @Override
        public void onPointerPressed(int x, int y) {
            // Presses outside the panel are dropped. Releases are always forwarded, so the
            // options' pressed flags still get cleared.
            if (menu.contains(x, y)) {
                menu.pointerPressed(x, y);
            }
        }

        @Override
        public void onPointerReleased(int x, int y) {
            menu.pointerReleased(x, y);
        }

        public ResolutionScreen() {
            lines = new Vector<>();
            InputStream in = null;
            try {
                // One resolution per line; '#' marks a comment, an empty line ends the list
                in = GameMain.openInputFile("gamepixel.dat");
                BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                while (true) {
                    String line;
                    line = reader.readLine();
                    if (line == null) {
                        break;
                    }
                    // This check runs before the trim, so only a truly empty line ends the list. A
                    // line of spaces trims to empty and the test below skips it.
                    if (line.equals("")) {
                        break;
                    }
                    line = line.trim();
                    if (line.length() > 0 && line.charAt(0) != '#') {
                        lines.add(line);
                    }
                }
            } catch (Exception e) {
                (e).printStackTrace();
            } finally {
                // A failed open leaves in null, so only a stream that was opened gets closed. A
                // read error is printed, and the lines read before it are kept.
                if (in != null) {
                    try {
                        in.close();
                    } catch (Exception e) {
                        (e).printStackTrace();
                    }
                }
            }
            // The row count is half the line count, rounded up, for two options per row. For
            // example, 5 lines give 3 rows and a panel height of 96 + 3 * 48 = 240. An empty list
            // gives 0 rows and a height of 96.
            int rows = lines.size() % 2 == 0 ? lines.size() / 2 : lines.size() / 2 + 1;
            menu = new ItemPanel(96 + rows * 48);
            // The list is built after menu because it sizes itself from menu.width3 and
            // menu.height3.
            optionList = new ResolutionList(lines);
            RichText text = new RichText(UiHelper.font28Style3, "\u25CF \u5206\u8FA8\u7387\u8BBE\u7F6E");
            text.baseColor = 0xFFFFFF;
            menu.sideButton = text;
            menu.footerWidget = optionList;
            // The panel's event only opens the confirmation. Nothing is stored until confirm.
            menu.setEventConnect(new EventConnect() {
                @Override
                public void action() {
                    ScreenManager.pushScreen(new ResolutionConfirm());
                }
            });
        }

        public class ResolutionList extends Widget {
            public ResolutionOption[] options;

            @Override
            public void pointerPressed(int x, int y) {
                // Finds the first option whose checkbox holds the point. If none does, i ends at
                // options.length and nothing is marked.
                int i;
                for (i = 0; i < options.length; ++i) {
                    if (options[i].checkBox.contains(x, y)) {
                        break;
                    }
                }
                if (i < options.length) {
                    options[i].pressed = true;
                }
            }

            @Override
            public void pointerReleased(int x, int y) {
                // Every option is tested and every pressed flag is cleared afterwards. A press
                // therefore counts only if it is released over the same checkbox.
                for (int i = 0; i < options.length; ++i) {
                    if (options[i].pressed && options[i].checkBox.contains(x, y)) {
                        ResolutionOption selected = options[i];
                        // All other options are unchecked first, so at most one stays checked. The
                        // released option then flips, so releasing on the checked option clears
                        // the choice.
                        for (int j = 0; j < options.length; ++j) {
                            if (options[j] != selected) {
                                options[j].setSelected(false);
                            }
                        }

                        selected.setSelected(!selected.selected);
                        // This local shadows the outer field. It becomes null when the flip
                        // unchecked the option, and the screen's field is then set to match.
                        selected = selected.selected ? selected : null;
                        ResolutionScreen.this.selected = selected;
                    }
                    options[i].pressed = false;
                }
            }

            @Override
            public void paint(BitmapGraphics graphics) {
                // Two options per row
                for (int i = 0; i < options.length; ++i) {
                    Widget option = options[i];
                    // Index parity picks the column and i / 2 picks the 48-pixel row. For example,
                    // option 3 lands half the panel width to the right of the list's top-left
                    // corner and 48 pixels below it.
                    int columnOffset = i % 2 * (menu.width3 >> 1);
                    int left = getLeft();
                    int x = columnOffset + left;
                    int rowOffset = i / 2 * 48;
                    int top = getTop();
                    option.position(x, rowOffset + top, 20);
                    options[i].paint(graphics);
                }
            }

            public ResolutionList(Vector<String> lines) {
                options = new ResolutionOption[lines.size()];
                int i;
                for (i = 0; i < options.length; ++i) {
                    String line = lines.elementAt(i);
                    options[i] = new ResolutionOption(line);
                }

                // The list takes the panel's size minus 48 in width and minus 92 in height.
                setBounds(
                        posX,
                        posY,
                        menu.width3 - 48,
                        menu.height3 - 92,
                        anchor
                );
                SettingStore.getInt("pixel", 1);
                // Stored slots 1 and 2 are combined with "x" and compared with each option's text.
                // If nothing matches, no option starts checked.
                String readConfig = TextUtil.concatWithInts(SettingStore.getInt("pixel", 1), "x", SettingStore.getInt("pixel", 2));
                for (i = 0; i < options.length; ++i) {
                    if (readConfig.equals(options[i].resolution)) {
                        break;
                    }
                }
                // Preselection only checks the box. ResolutionScreen.selected stays null until a
                // release toggles an option.
                if (i < options.length) {
                    options[i].setSelected(true);
                }
            }
        }

        public class ResolutionOption extends SelectableItem {
            public String resolution;

            public RichText label;

            public HitArea checkBox;

            @Override
            public void setSelected(boolean isSelected) {
                // Keeps the item's selected flag and the checkbox's checked state in step.
                selected = isSelected;
                checkBox.checked = isSelected;
            }

            @Override
            public boolean contains(int x, int y) {
                return checkBox.contains(x, y);
            }

            @Override
            public void paint(BitmapGraphics graphics) {
                // The label goes at the left edge and the checkbox at the right edge, both on the
                // vertical middle.
                label.position(getLeft(), getMiddleY(), 6);
                label.paint(graphics);
                checkBox.position(getRight(), getMiddleY(), 10);
                checkBox.paint(graphics);
            }

            public ResolutionOption(String resolution) {
                this.resolution = resolution;
                label = new RichText(UiHelper.font24Style3, resolution);
                label.baseColor = 0xFFFFFF;
                // Each option is 240 by 48 with a 32 by 32 checkbox. The height of 48 matches the
                // row step the list uses.
                checkBox = new HitArea(32, 32);
                setBounds(posX,
                        posY,
                        240,
                        48,
                        anchor);
            }
        }

        public class ResolutionConfirm extends PanelScreen {

            @Override
            public String getMessage() {
                return "\u70B9\u51FB\"\u786E\u5B9A\"\u5C06\u5173\u95ED\u6E38\u620F\uFF0C\"\u53D6\u6D88\"\u8FD4\u56DE\u6E38\u620F";
            }

            @Override
            public void cancel() {
                // Both this dialog and the picker are removed before the exchange screen is
                // pushed.
                ScreenManager.removeScreen(this);
                ScreenManager.removeScreen(ResolutionScreen.this);
                ScreenManager.pushScreen(new ExchangeScreen());
            }

            // Stores the chosen "WxH" resolution (or clears it) and closes the game
            @Override
            public void confirm() {
                // With nothing checked, the stored resolution is removed rather than overwritten.
                if (selected == null) {
                    SettingStore.remove("pixel");
                } else {
                    int[] size = null;
                    // The text is split at its first 'x'. For example, "1280x720" gives mark 4,
                    // width 1280 and height 720. Text without an 'x' stores nothing, but the game
                    // still exits. A non-numeric part makes parseInt throw NumberFormatException
                    // before the exit is reached.
                    int mark = selected.resolution.indexOf('x');
                    if (mark != -1) {
                        size = new int[2];
                        size[0] = Integer.parseInt(selected.resolution.substring(0, mark));
                        size[1] = Integer.parseInt(selected.resolution.substring(mark + 1));
                    }
                    if (size != null) {
                        SettingStore.putInt("pixel", size[0], 1);
                        SettingStore.putInt("pixel", size[1], 2);
                    }
                }
                // Both branches reach this exit. This method only writes the value to SettingStore
                // and does not apply it to the running screen.
                ysj.main.GameActivity.exitGame();
            }

            public ResolutionConfirm() {
                // The dialog is laid out centred on the screen.
                layoutFirstAt(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
            }
        }
    }

    public ResolutionSetting(int x, int y, int anchor) {
        super(x, y, anchor);
        label = loadImage("word_pixel.png", 20);
        topTag = new MenuIcon("icon_pixel.png", getMiddleX(), getTop() + 55, 3);
    }
}
