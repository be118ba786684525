/*
 * Wraps one monster's data array and type in an ActionCon chosen from the low byte of data[0],
 * then forwards drawing, size and small-figure queries to that action. Each action receives type
 * as its action type and data as its params. ShadowAction, FrameAction and MultiLayerAction switch
 * on the full params[0], not on its low byte. All instances share one ImageCache, created by the
 * first constructor call, and the actions load their archives through it.
 */
package app.monster;

import dalteTec.actionf.ActionCon;

import app.graphics.BitmapGraphics;
import app.monster.action.EyeMonsterAction;
import app.monster.action.FrameAction;
import app.monster.action.MonsterAttackAction;
import app.monster.action.MonsterBodyAction;
import app.monster.action.MonsterSkillAction;
import app.monster.action.MultiLayerAction;
import app.monster.action.ShadowAction;
import app.monster.action.TailMonsterAction;

/**
 * 怪视图类
 */
public class MonsterView
{
    public int[] data;
    public int type;
    /**
     * Pixel position handed to the action's paint. The constructor leaves it at 0, so callers set
     * it before draw.
     */
    public int offsetX;
    public int offsetY;
    public ActionCon action;
    public static ImageCache imageCache;
    
    public MonsterView(int[] data, int type)
    {
        this.data = data;
        this.type = type;
        if (MonsterView.imageCache == null) MonsterView.imageCache = new ImageCache();
        data = this.data;
        boolean createAction = true;
        // the low byte of the first data value selects the action kind
        switch (data[0] & 255)
        {
            case 7:
            case 8:
            case 9:
            case 10:
                this.action = new ShadowAction(this.type, this.data);
                break;
            case 11:
            case 12:
            case 13:
            case 14:
                this.action = new EyeMonsterAction(this.type, this.data);
                break;
            case 15:
            case 16:
            case 17:
            case 18:
                this.action = new FrameAction(this.type, this.data);
                break;
            case 19:
            case 20:
            case 21:
            case 22:
                this.action = new MonsterBodyAction(this.type, this.data);
                break;
            case 23:
            case 24:
            case 25:
            case 26:
                this.action = new TailMonsterAction(this.type, this.data);
                break;
            case 27:
            case 28:
            case 29:
            case 30:
                this.action = new MonsterSkillAction(this.type, this.data);
                break;
            case 31:
            case 32:
            case 33:
            case 34:
                this.action = new MultiLayerAction(this.type, this.data);
                break;
            // Unmatched codes clear createAction and fall through into the 35 to 58 group. A low
            // byte of 5 or 200 therefore yields a ShadowAction, while 40 keeps createAction true
            // and yields a MonsterAttackAction.
            default:
                createAction = false;
            case 35:
            case 36:
            case 37:
            case 38:
            case 39:
            case 40:
            case 41:
            case 42:
            case 43:
            case 44:
            case 45:
            case 46:
            case 47:
            case 48:
            case 49:
            case 50:
            case 51:
            case 52:
            case 53:
            case 54:
            case 55:
            case 56:
            case 57:
            case 58:
                if (!createAction)
                    this.action = new ShadowAction(this.type, this.data);
                else this.action = new MonsterAttackAction(this.type, this.data);
                break;
        }
    }
    
    public void draw(BitmapGraphics g)
    {
        // Every switch branch assigns action, so it is set by the time draw is called.
        this.action.paint(g, this.offsetX, this.offsetY);
    }
    
    public int getHeight()
    {
        return this.action.getHeight();
    }
    
    public int getWidth()
    {
        return this.action.getWidth();
    }
    
    /**
     * @return    是否小人物
     */
    public boolean isSmall()
    {
        // Delegates to the action. ShadowAction answers true on its first body frame;
        // MultiLayerAction answers true on any bob row but the first.
        return this.action.YinSmall();
    }
}
