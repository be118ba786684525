/*
 * Shows a grid of ten seats for arranging team members, lets the user drag a member between seats,
 * and fills the seats from a server reply. The constructor builds the seats, computes the layout
 * origin and sends the queue request; the reply handler then places members in seats. Dragging
 * moves a seat's item into the shared DragState and empties that seat. Releasing drops the item
 * into an empty seat, swaps it with an occupied one, or returns it to its source seat. Each
 * placement also writes the seat index into the member's site field, and finish() reports ready
 * once a reply has been parsed.
 */
package app.battle.queue;

import HD.battle.connect.RoleConnect;
import HD.screen.connect.Screen;

import game.effect2.TipManager;
import app.ui.widget.FaceWidget;
import ui.tiles.TiledBox;
import battle2.BattleScene;
import ui.frame.TransformedImageItem;
import ui.frame.Widget;
import app.graphics.BitmapGraphics;
import app.io.PrefixedDataInput;
import app.loading.GameMain;
import app.data.SettingStore;
import game.GameCanvas;
import game.ScreenManager;
import app.util.TextUtil;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Vector;

import netPack.NetReply;

public class BattleTeamScreen extends Widget implements Screen {

    public SlotList.QueuePanel listener;
    public int seatStartX;
    public int seatStartY;
    public DragState drag;
    public boolean ready;
    /**
     * Seats are indexed 0–9 and laid out five per row. pointerReleased loops to a fixed 10, and
     * reply data indexes this array by site, so the length must stay 10.
     */
    public SeatCell[] seats = new SeatCell[10];

    public BattleTeamScreen(int width,int height,SlotList.QueuePanel listener){
        // The same TransformedImageItem instance is passed to every seat, and seat ids are 1-based
        // (i + 1).
        TransformedImageItem imageItem = new TransformedImageItem(new TiledBox(loadImage("rect5.png", 5), 90, 110).image);
        for (int i = 0; i < seats.length; i++) {
            this.seats[i] = new SeatCell(imageItem, 0, 0, 20, i + 1);
        }
        // This runs before the origin lines below, which read this widget's width3 and height3.
        setBounds(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, width, height, 3);
        // Centres five columns, each spaced by seat width plus 20, then shifts by 20. For example,
        // with width3 600 and seat width 90: (600 − 110·4 − 90) / 2 + 20 = 35 + 20 = 55.
        this.seatStartX = (this.width3 - (this.seats[0].width3 + 20) * 4 - this.seats[0].width3) / 2 + 20;
        // Centres two rows plus a 15-pixel margin, then shifts by 24. For example, with height3
        // 400 and seat height 110: (400 − 260 − 15) / 2 + 24 = 62 + 24 = 86, using integer
        // division.
        this.seatStartY = (this.height3 - (this.seats[0].height3 + 20) * 2 - 15) / 2 + 24;
        this.listener = listener;
        this.drag = new DragState();
        // The instance is not kept, because its constructor does the work: it registers the reply
        // handler and sends the request.
        new BattleQueueRequest();
    }

    @Override
    public boolean finish() {
        return ready;
    }

    @Override
    public void paint(BitmapGraphics canvas) {
        for (int i = 0; i < seats.length; i++) {
            // Seats are repositioned on every paint relative to the widget's current left and top.
            // The row is i / 5, so seats 0–4 share the first row and seats 5–9 the second.
            this.seats[i].position(this.seatStartX + TextUtil.cyclicOffset(i, 5, 20 + this.seats[0].width3, this.getLeft()), this.seatStartY + i / 5 * this.seats[0].height3 + this.getTop(), 20);
            this.seats[i].paint(canvas);
        }
        // The held item is painted after all seats so it is drawn over them.
        if (this.drag.held != null) {
            this.drag.held.paint(canvas);
        }
    }

    @Override
    public void pointerPressed(int x, int y) {
    }

    @Override
    public void pointerDragged(int x, int y) {
        // With nothing held, the first seat under the pointer that has an item is lifted;
        // otherwise the held item just follows the pointer.
        if(this.drag.held==null){
            for (int i = 0; i < this.seats.length; ++i) {
                if (this.seats[i].contains(x, y) && this.seats[i].info != null) {
                    this.drag.held = this.seats[i].info;
                    // The source index is kept so a swap or a drop outside any seat can restore
                    // the seat the item came from.
                    drag.index = (byte) i;
                    // Emptying the source seat means dropping back onto it takes the empty-seat
                    // branch of pointerReleased.
                    this.seats[i].info = null;
                    this.drag.held.posX = x;
                    this.drag.held.posY = y;
                    this.drag.held.anchor = 3;
                    return;
                }
            }
        } else {
            this.drag.held.posX = x;
            this.drag.held.posY = y;
            this.drag.held.anchor = 3;
        }
    }

    @Override
    public void pointerReleased(int x, int y) {
        if (this.drag.held != null) {
            boolean isNull = false;
            int i = 0;
            while (i < 10) {
                // An empty seat, including the emptied source seat, takes the held item. The cast
                // assumes every seated role is a TeamMember, as the reply handler sets them.
                if(this.seats[i].contains(x, y)&&this.seats[i].info==null){
                    this.seats[i].info = this.drag.held;
                    ((TeamMember) this.seats[i].info.owner.role).site = (byte) i;
                    this.drag.held = null;
                    isNull = true;
                    break;

                }else if(this.seats[i].contains(x, y)&&this.seats[i].info!=null){
                    // This is a swap. For example, dragging from seat 2 onto occupied seat 7 puts
                    // the dragged item in seat 7 with site 7, and seat 7's former item in seat 2
                    // with site 2.
                    byte siteOld = this.drag.index;
                    SeatCell.SeatItem temp = this.seats[i].info;
                    this.seats[i].info = this.drag.held;
                    ((TeamMember) this.seats[i].info.owner.role).site = (byte)i;
                    this.seats[siteOld].info = temp;
                    ((TeamMember) this.seats[siteOld].info.owner.role).site = siteOld;
                    this.drag.held = null;
                    for (int j=0;j<10;j++){
                        if(seats[i].info!=null){
                            System.out.println(i+" ksite "+((TeamMember) seats[i].info.owner.role).site);
                        }
                    }
                    isNull = true;
                    break;
                }
                i++;
            }
            // When the pointer is over no seat, the item goes back to the seat it was lifted from,
            // with its site restored.
            if(!isNull){
                byte siteOld = this.drag.index;
                this.seats[siteOld].info = this.drag.held;
                ((TeamMember) this.seats[siteOld].info.owner.role).site = siteOld;
            }
            // Clearing here ends the drag in every branch, so the next drag starts a new pickup.
            this.drag.held = null;
        }
    }
    /**
     * Holds the single in-progress drag: the item lifted out of its seat and that seat's index.
     */
    public class DragState {
        public byte index;
        public SeatCell.SeatItem held;

    }
    /**
     * A RoleConnect built from reply or stored data. Only code, name, level and hair carry data;
     * the other getters return fixed zero, null or false values.
     */
    public class TeamMember implements RoleConnect{
        public int code;
        public String name;
        public byte level;
        public int hair;
        /**
         * This is the seat index 0–9 the member occupies, and it is kept in step with seat moves.
         */
        public byte site;
        /**
         * This is the member's position in the server's list, which stored seat records match
         * against.
         */
        public byte slot;
        @Override
        public int getCode() {
            return code;
        }
        @Override
        public String getName() {
            return name;
        }
        @Override
        public byte getLevel() {
            return level;
        }
        @Override
        public int getHair() {
            return hair;
        }
        @Override
        public int jobicon() {
            return 0;
        }
        @Override
        public int getHp() {
            return 0;
        }
        @Override
        public int getHpMax() {
            return 0;
        }
        @Override
        public int getMp() {
            return 0;
        }
        @Override
        public int getMpMax() {
            return 0;
        }
        @Override
        public Vector getBuffVec() {
            return null;
        }
        @Override
        public byte getEvolutionLevel() {
            return 0;
        }
        @Override
        public int getReincarnationLevel() {
            return 0;
        }
        @Override
        public boolean isMer() {
            return false;
        }
    }
    /**
     * Registers the reply handler and then sends the request, so the reply finds a handler when it
     * arrives.
     */
    public class BattleQueueRequest {

        public BattleQueueRequest() {
            try {
                NetReply version = new BattleQueueReply();
                // The key is String.valueOf(0xb8), which is "184"; the same key is used to remove
                // the handler later.
                GameMain.engineBridge.handlers.put(version.getKey(), version);
                GameMain.engineBridge.sendByteValue((byte) 0xb8, (byte) 1);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        public class BattleQueueReply implements NetReply{

            @Override
            public String getKey() {
                return String.valueOf(0xb8);
            }

            /**
             * The first byte selects the reply kind. Kind 1 lists members and seats them, kind 2
             * reports the result of a submission, and kind 3 only logs a result byte.
             */
            @Override
            public void readData(ByteArrayInputStream i) {
                try{
                    Vector<TeamMember> bts = new Vector<TeamMember>();
                    Vector<TeamMember> rs = new Vector<TeamMember>();
                    PrefixedDataInput rec = new PrefixedDataInput(i);
                    byte type = rec.readByte();
                    System.out.println("GameConfig.ACOM_BATTLEQUE "+type);
                    switch (type) {
                        case 1: {
                            // The member count is a signed byte, so any value of 0 or less skips
                            // the loop.
                            byte num =rec.readByte();
                            for (int j = 0; j < num; j++) {
                                int code = rec.readInt();
                                String name = rec.readUTF();
                                // The job string is read only to keep the stream aligned with the
                                // following fields; its value is not used.
                                String job = rec.readUTF();
                                final int icon=rec.readInt();
                                byte level = rec.readByte();
                                TeamMember bt = new TeamMember();
                                bt.level = level;
                                bt.name = name;
                                bt.hair = icon;
                                bt.code = code;
                                bt.slot = (byte) j;
                                if (BattleScene.gameData.squad != null) {
                                    // With a squad and no pending seat list, member j goes into
                                    // seat j. With a pending list, a member whose code matches an
                                    // entry takes that entry's site. Unmatched members wait in bts
                                    // for the fill steps below.
                                    if (SlotList.pending.isEmpty()) {
                                        bt.site = (byte) j;//無狀態從頭開始遞排
                                        FaceWidget face = new FaceWidget(icon);
                                        seats[j].info.owner.role = bt;
                                        seats[j].info.levelBadge = face;
                                    } else {
                                        System.out.println("team no null");
                                        bts.addElement(bt);
                                        // The pending list is scanned from its last entry, and the
                                        // first code match wins.
                                        for (int k = SlotList.pending.size()-1; k >=0; k--) {
                                            SeatInfo st = (SeatInfo) SlotList.pending.elementAt(k);
                                            if (bt.code == st.code) {
                                                System.out.println("bt.siteno" + st.site);
                                                bt.site = st.site;
                                                FaceWidget face = new FaceWidget(icon);
                                                seats[bt.site].info.owner.role = bt;
                                                seats[bt.site].info.levelBadge = face;
                                                bts.removeElement(bt);//移除已定点成員
                                                break;
                                            }
                                        }
                                    }
                                } else {
                                    bts.addElement(bt);
                                }
                                if (j == 0) {
                                    // The hint label is set from the first member's name plus a
                                    // fixed suffix.
                                    listener.hintLabel.setText(bt.name + "团队");
                                }
                            }

                            if (BattleScene.gameData.squad == null) {
                                //读取本地记录的站位
                                if (SettingStore.hasKey("BattleQue")) {
                                    // Record 1 is read, its first byte is skipped, and then a
                                    // count of (slot, site) byte pairs follows.
                                    byte[] result = SettingStore.readRecord("BattleQue", 1);
                                    if (result != null) {
                                        ByteArrayInputStream bais = new ByteArrayInputStream(result);
                                        DataInputStream dis = new PrefixedDataInput(bais);
                                        dis.readByte();
                                        byte size = dis.readByte();
                                        for (int s = 0; s < size; s++) {
                                            final byte type1 = dis.readByte();
                                            final byte site = dis.readByte();
                                            System.out.println(s + " rms typexxxxxxxx=2  " + type1 + " " + site);
                                            TeamMember t = new TeamMember();
                                            t.slot = type1;
                                            // Stored sites are 1-based, so a stored 3 becomes seat
                                            // index 2.
                                            t.site = (byte) (site - 1);
                                            rs.addElement(t);
                                        }
                                    }
                                }
                                // Each stored record, taken from last to first, seats the unplaced
                                // member with the same slot. Both the record and the member are
                                // then removed, so neither is used twice.
                                for (int k = rs.size()-1; k >=0; k--) {//从最后一个开始排
                                    TeamMember temp = (TeamMember) rs.elementAt(k);
                                    for (int l = bts.size()-1; l>=0; l--) {
                                        TeamMember b = (TeamMember) bts.elementAt(l);
                                        if (temp.slot == b.slot) {
                                            FaceWidget face = new FaceWidget(b.hair);
                                            b.site = temp.site;
                                            seats[temp.site].info.owner.role = b;
                                            seats[temp.site].info.levelBadge = face;
                                            rs.removeElement(temp);
                                            bts.removeElement(b);//移除已定点成員
                                            break;
                                        }
                                    }
                                }
                                if (!bts.isEmpty()) {
                                    // With at least as many recorded seats left as members, the
                                    // last remaining member takes the last remaining recorded seat
                                    // until no members remain.
                                    if (rs.size() >= bts.size()) { //取对象人数多按对对象人数顺排
                                        // The inner loop always takes the last member in bts and
                                        // then breaks, so members and records pair off from the
                                        // ends of both lists.
                                        for (int k = rs.size() - 1; k >= 0; k--) {
                                            TeamMember temp = (TeamMember) rs.elementAt(k);
                                            if (bts.isEmpty()) break;
                                            for (int l = bts.size()-1; l>=0; l--) {
                                                TeamMember b = (TeamMember) bts.elementAt(l);
                                                FaceWidget face = new FaceWidget(b.hair);
                                                b.site = temp.site;
                                                seats[temp.site].info.owner.role = b;
                                                seats[temp.site].info.levelBadge = face;
                                                rs.removeElement(temp);
                                                bts.removeElement(b);//移除已定点成員
                                                break;
                                            }
                                        }
                                    } else if (rs.size() < bts.size()) {//取对象人数少从头向尾排
                                        for (int k = bts.size()-1; k >=0; k--) {
                                            TeamMember b = (TeamMember) bts.elementAt(k);
                                            for (int l = 0; l < seats.length; l++) {
                                                if (seats[l].info != null && seats[l].info.owner.role == null) {
                                                    FaceWidget face = new FaceWidget(b.hair);
                                                    b.site = (byte) l;
                                                    seats[l].info.owner.role = b;
                                                    seats[l].info.levelBadge = face;
                                                    bts.removeElement(b);
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                }

                            } else {
                                // With a squad, members left unmatched by the pending list fill
                                // the lowest free seats in the same way.
                                for (int k = bts.size()-1; k >=0; k--) {
                                    TeamMember b = (TeamMember) bts.elementAt(k);
                                    for (int l = 0; l < seats.length; l++) {
                                        if (seats[l].info != null && seats[l].info.owner.role == null) {
                                            FaceWidget face = new FaceWidget(b.hair);
                                            b.site = (byte) l;
                                            seats[l].info.owner.role = b;
                                            seats[l].info.levelBadge = face;
                                            bts.removeElement(b);
                                            break;
                                        }
                                    }
                                }
                            }

                            // Seats that received no member have their item dropped, so they show
                            // as empty and accept drops.
                            for (int l = 0; l < seats.length; l++) {
                                if (seats[l].info != null && seats[l].info.owner.role == null) {
                                    seats[l].info = null;
                                }
                            }
                            break;
                        }
                        case 2:
                        {
                            // Result 0 removes this handler and calls pushScreen(null). Results
                            // 1–4 each show a fixed error tip, and any other value is ignored.
                            byte result = rec.readByte();
                            System.out.println("类型2返回 " + result);
                            switch (result) {
                                case 0:
                                {
                                    GameMain.engineBridge.handlers.remove(BattleQueueReply.this.getKey());
                                    ScreenManager.pushScreen(null);
                                    break;
                                }
                                case 1: {
                                    TipManager.getInstance().showTip(null, "数量超过上限！");
                                    break;
                                }
                                case 2:
                                {
                                    TipManager.getInstance().showTip(null, "座位号错误！");
                                    break;
                                }
                                case 3:
                                {
                                    TipManager.getInstance().showTip(null, "座位号重复！");
                                    break;
                                }
                                case 4:
                                {
                                    TipManager.getInstance().showTip(null, "您不是队长！");
                                    break;
                                }
                            }
                            break;
                        }
                        case 3:
                        {
                            // The kind 3 result byte is only logged.
                            byte result = rec.readByte();
                            System.out.println("类型3返回 " + result);
                            break;
                        }
                    }
                    // Any kind, including an unknown one, marks the screen ready. If an exception
                    // is thrown during parsing, this line is skipped and finish() stays false.
                    ready = true;

                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
    }
    /**
     * Pairs a member code with a seat index; entries of SlotList.pending are cast to this type
     * when members are matched by code.
     */
    public class SeatInfo{
        public int code;
        public byte site;
        public SeatInfo(int code, byte site) {
            this.code = code;
            this.site = site;
        }
    }
}
