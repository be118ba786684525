/*
 * Shows either a ContestBanner (state 0) or a MainPanel (state 1) and feeds the panel with values
 * from the server. The constructor sizes the widget from the banner and sends a request.
 * ReplyHandler reads the reply, sets mode, layout and starting values, and calls start(), which
 * switches to state 1. From then on, paint adds stepValue to reward and levelStep to level every 5
 * seconds and sends a new request every 60 seconds. contains, the size getters, paint and the
 * pointer events all delegate to whichever child the state selects.
 */
package app.ui;

import HD.ui.map.uiinterface.UIConnect;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import app.arena.EventMenu;
import app.graphics.BitmapGraphics;
import app.io.PrefixedDataInput;
import app.loading.GameMain;
import battle2.BattleScene;
import game.battle2.RoleSprite;
import netPack.NetReply;
import game.ScreenManager;
import ui.frame.Widget;

/**
 * RewardWidget
 * - 보상 표시 위젯 (ContestBanner 또는 MainPanel/PrizePanel 전환).
 */
public class RewardWidget extends Widget implements UIConnect {
    public byte state;             // 0=ContestBanner, 1=MainPanel
    public ContestBanner contestBanner;
    public MainPanel mainPanel;
    /**
     * levelStep is the amount added to level on each 5-second tick.
     */
    public int levelStep;
    public long lastTickTime;
    public long lastRequestTime;
    public boolean running;
    /**
     * stepValue is the amount added to reward on each tick; it is also shown in the level and
     * prize rows and passed to the popups.
     */
    public int stepValue;
    public int level;
    public int reward;
    public int bonus;
    /**
     * mode comes from the reply: 0 counts reward as money, 1 counts it as score, and it also picks
     * which EventMenu a tap opens. It starts at 3, which neither reply branch handles.
     */
    public int mode;

    public boolean isRunning(){
        return this.running;
    }

    /**
     * Bounds are written directly from the banner's size, and the request goes out at once, so the
     * banner shows until a reply arrives.
     */
    public RewardWidget(int x, int y, int layout){
        this.mode = 3;
        this.contestBanner = new ContestBanner();
        this.mainPanel = new MainPanel(this);
        Widget banner = this.contestBanner;
        int width = banner.width3;
        int height = banner.height3;
        this.posX = x;
        this.posY = y;
        this.width3 = width;
        this.height3 = height;
        this.anchor = layout;
        this.requestData();
    }

    /**
     * The handler is registered under its key before the command is sent, so it is in place when
     * the reply comes back. Any exception is printed and then swallowed.
     */
    public void requestData(){
        try {
            NetReply reply = new ReplyHandler();
            GameMain.engineBridge.handlers.put(reply.getKey(), reply);
            GameMain.engineBridge.sendCommand((byte) -40);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public boolean contains(int x, int y){
        // Unknown states fall back to the widget's own bounds; getWidth and getHeight return 0 for
        // them.
        byte s = this.state;
        if(s == 0) return this.contestBanner.contains(x, y);
        if(s == 1) return this.mainPanel.contains(x, y);
        return super.contains(x, y);
    }

    /**
     * Returns to the banner with every counter zeroed and mode set to 3. It pushes zeros into the
     * panel so the text and width match, and starts popups with value 0 only if the main panel is
     * showing.
     */
    public void reset(){
        this.running = false;
        this.state = 0;
        this.reward = 0;
        this.level = 0;
        this.stepValue = 0;
        this.levelStep = 0;
        this.lastTickTime = 0;
        this.lastRequestTime = 0;
        this.mode = 3;
        this.mainPanel.setMoney(0);
        this.mainPanel.setPrestige(this.level);
        this.mainPanel.setScore(this.reward);
        this.mainPanel.ensureEffectB(this.stepValue);
        if(this.mainPanel.showMain && this.mainPanel.effectA == null){
            this.mainPanel.effectA = new Popup(this.stepValue);
        }
        this.mainPanel.ensureEffectC(this.stepValue);
        this.mainPanel.resize();
    }

    @Override
    public int getHeight(){
        byte s = this.state;
        if(s == 0) return this.contestBanner.height3;
        if(s == 1) return this.mainPanel.height3;
        return 0;
    }

    @Override
    public int getWidth(){
        byte s = this.state;
        if(s == 0) return this.contestBanner.width3;
        if(s == 1) return this.mainPanel.getWidth();
        return 0;
    }

    @Override
    public void paint(BitmapGraphics g){
        byte s = this.state;
        if(s == 0){
            this.contestBanner.position(this.getLeft(), this.getTop(), 20);
            this.contestBanner.paint(g);
        } else if(s == 1){
            this.mainPanel.position(this.getLeft(), this.getTop(), 20);
            this.mainPanel.paint(g);
            // While the battle role's evoLevel is above 1, both the tick and the periodic request
            // are skipped, so reward doesn't grow.
            RoleSprite rs = BattleScene.gameData;
            if(rs != null && rs.evoLevel > 1){
                return;
            }
            // Example: with reward 100, stepValue 5, level 20 and levelStep 1, a paint more than
            // 5000 ms after lastTickTime gives reward 105 and level 21. Ticks happen on paint
            // calls, so a gap longer than 5 s still adds only one step.
            if(this.running && System.currentTimeMillis() - this.lastTickTime > 5000L){
                this.reward += this.stepValue;
                this.level += this.levelStep;
                MainPanel mp = this.mainPanel;
                // Both rows show stepValue rather than the running total, and each row's width is
                // reset only when the new text changes it.
                mp.levelRow.levelText.setValue(String.valueOf(this.stepValue));
                int levelRowWidth = mp.levelRow.levelText.width3 + mp.levelRow.wordIcon.width3 + 30;
                if(levelRowWidth != mp.levelRow.width3){
                    mp.levelRow.setBounds(mp.levelRow.posX, mp.levelRow.posY, levelRowWidth, mp.levelRow.wordIcon.height3, 6);
                }
                mp.prizePanel.prizeRow.countText.setValue(String.valueOf(this.stepValue));
                int prizeRowWidth = mp.prizePanel.prizeRow.countText.width3 + mp.prizePanel.prizeRow.wordIcon.width3 + 30;
                if(prizeRowWidth != mp.prizePanel.prizeRow.width3){
                    mp.prizePanel.prizeRow.setBounds(mp.prizePanel.prizeRow.posX, mp.prizePanel.prizeRow.posY, prizeRowWidth, mp.prizePanel.prizeRow.wordIcon.height3, 6);
                }
                // Mode 0 shows reward as money, and every other mode shows it as score. Prestige
                // always shows level, and resize runs last so the panel width covers the updated
                // rows.
                if(this.mode == 0){
                    mp.setMoney(this.reward);
                    mp.setPrestige(this.level);
                    mp.ensureEffectB(this.stepValue);
                    mp.ensureEffectC(this.stepValue);
                    mp.resize();
                } else {
                    mp.setScore(this.reward);
                    mp.setPrestige(this.level);
                    if(mp.showMain && mp.effectA == null){
                        mp.effectA = new Popup(this.stepValue);
                    }
                    mp.ensureEffectC(this.stepValue);
                    mp.ensureEffectB(this.stepValue);
                    mp.resize();
                }
                this.lastTickTime = System.currentTimeMillis();
            }
            // A fresh request goes out at most once a minute; ReplyHandler also stamps
            // lastRequestTime when a reply arrives.
            if(System.currentTimeMillis() - this.lastRequestTime > 60000L){
                this.requestData();
                this.lastRequestTime = System.currentTimeMillis();
            }
        }
    }

    @Override
    public void pointerPressed(int x, int y){
        byte s = this.state;
        // A press on the banner only sets its pressed flag; the panel tracks its own presses.
        if(s == 0){
            if(this.contestBanner.contains(x, y)){
                this.contestBanner.pressed = true;
            }
        } else if(s == 1){
            this.mainPanel.pointerPressed(x, y);
        }
    }

    @Override
    public void pointerReleased(int x, int y){
        byte s = this.state;
        if(s == 0){
            // The banner opens EventMenu(3) in mode 1 and EventMenu(2) otherwise, the same choice
            // as MainPanel's left half. It acts only when both the press and the release land on
            // the banner.
            if(this.contestBanner.pressed && this.contestBanner.contains(x, y)){
                if(this.mode == 1){
                    EventMenu menu = new EventMenu(3);
                    ScreenManager.pushScreen(menu);
                } else {
                    EventMenu menu = new EventMenu(2);
                    ScreenManager.pushScreen(menu);
                }
            }
        } else if(s == 1){
            this.mainPanel.pointerReleased(x, y);
        }
        // The flag is cleared on every release, so a later release can't fire from an old press.
        this.contestBanner.pressed = false;
    }

    /**
     * Starts the 5-second tick from now, so the first step is added about 5 s later, and switches
     * to the main panel.
     */
    public void start(){
        System.out.println("start");
        this.running = true;
        this.lastTickTime = System.currentTimeMillis();
        this.state = 1;
    }

    /**
     * Reads one reply and then unregisters itself, so each requestData call is answered once.
     */
    public class ReplyHandler implements NetReply {
        @Override
        public String getKey(){
            return String.valueOf(216);
        }

        @Override
        public void readData(ByteArrayInputStream in){
            try {
                DataInputStream din = new PrefixedDataInput(in);
                // The reply is read as one byte for mode, then ints in this order: score, step,
                // money, showPrestige, level, levelStep and bonus.
                RewardWidget.this.mode = din.readByte();
                int score = din.readInt();
                int step = din.readInt();
                int money = din.readInt();
                int showPrestige = din.readInt();
                RewardWidget.this.level = din.readInt();
                // Only modes 0 and 1 change the panel layout; any other mode keeps the previous
                // one.
                if(RewardWidget.this.mode == 0 || RewardWidget.this.mode == 1){
                    RewardWidget.this.mainPanel.layout = (byte) RewardWidget.this.mode;
                }
                RewardWidget.this.mainPanel.setPrestige(RewardWidget.this.level);
                RewardWidget.this.levelStep = din.readInt();
                RewardWidget.this.bonus = din.readInt();
                int mode = RewardWidget.this.mode;
                // In mode 0 the tick grows money by showPrestige; in mode 1 it grows score by
                // step. Any other mode starts nothing and leaves state unchanged.
                if(mode == 0){
                    RewardWidget.this.reward = money;
                    RewardWidget.this.mainPanel.setMoney(money);
                    RewardWidget.this.mainPanel.setScore(score);
                    RewardWidget.this.stepValue = showPrestige;
                    RewardWidget.this.start();
                    RewardWidget.this.state = 1;
                    RewardWidget.this.mainPanel.resize();
                } else if(mode == 1){
                    RewardWidget.this.reward = score;
                    RewardWidget.this.mainPanel.setMoney(money);
                    RewardWidget.this.mainPanel.setScore(score);
                    RewardWidget.this.stepValue = step;
                    RewardWidget.this.start();
                    RewardWidget.this.state = 1;
                    RewardWidget.this.mainPanel.resize();
                }
                din.close();
            } catch (Exception exc){
                exc.printStackTrace();
            }
            // This runs even when reading failed, so the handler is always removed and the next
            // request waits a minute.
            GameMain.engineBridge.handlers.remove(String.valueOf(216));
            RewardWidget.this.lastRequestTime = System.currentTimeMillis();
        }
    }
}
