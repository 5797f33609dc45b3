/*
 * Holds one progress event, identified by an index, a code and a level, with a one-shot triggered
 * flag, and renders it as a Japanese progress line. tryTrigger sets the flag once a supplied count
 * reaches the level and refuses every call after that. setTriggered can clear or force the flag
 * directly. toString splits the code into 16-bit halves: a zero upper half makes the code a
 * ChainTable row id, otherwise the upper half picks a fixed event kind and the lower half its
 * parameter.
 */
package jp.calvotor.puyo15th.chain;

import jp.calvotor.puyo15th.chardata.ModeTable;
import jp.calvotor.puyo15th.debug.DebugLog;

public final class ChainEvent
{
  /**
   * Starts false, so a newly built event is untriggered until tryTrigger or setTriggered changes
   * it.
   */
  private boolean triggered;
  private int index;
  private int code;
  private int level;
  
  public ChainEvent(int index,
                     int code,
                     int level)
  {
    this.index = index;
    this.code = code;
    this.level = level;
  }
  
  
  public final void setTriggered(boolean triggered)
  {
    this.triggered = triggered;
  }
  
  
  public final boolean getTriggered()
  {
    return this.triggered;
  }
  
  
  /**
   * Returns true only on the call that flips the flag. With level 5, a linkCount of 4 gives false
   * and 5 gives true; any later call gives false until setTriggered(false) clears the flag.
   */
  public final boolean tryTrigger(int linkCount)
  {
    if (this.triggered) {
      return false;
    }
    if (linkCount < this.level) {
      return false;
    }
    this.triggered = true;
    return true;
  }
  
  
  public final int getCode()
  {
    return this.code;
  }
  
  
  @Override
  public final String toString()
  {
    StringBuffer sb = new StringBuffer();
    
    // Upper 16 bits select a special event kind, lower 16 bits carry its parameter
    int actionCodeHigh = this.code & 0xFFFF0000;
    // Example: code 0x80010001 gives an upper half of 0x80010000 and a lower half of 1.
    int actionCodeLow = this.code & 0x0000FFFF;
    
    // Here the code itself is passed to ChainTable.getRow, so it must be 0 to 17 or the lookup
    // throws before the switch runs.
    if (actionCodeHigh == 0) {
      // A divider opens each group when the level equals its row's first value. For example, code
      // 1 with level 6 matches row {6, 8, ...}, so a rule line is printed before that entry.
      if (ChainTable.getRow(this.code)[0] == this.level) {
        sb.append("----------------\n");
      }
      switch (this.code) {
        case 0:
          // Every line starts with "o" if triggered or a space if not, then "[index], " and the
          // description.
          sb.append((this.triggered ? "o" : " ") + "[" + this.index + "], " + this.level + "連鎖以上\n");
          break;
        case 1:
          sb.append((this.triggered ? "o" : " ") + "[" + this.index + "], " + this.level + "個同時消し\n");
          break;
        case 2:
          sb.append((this.triggered ? "o" : " ") + "[" + this.index + "], " + this.level + "色同時消し\n");
          break;
        case 3:
          sb.append((this.triggered ? "o" : " ") + "[" + this.index + "], すいちゅう" + this.level + "連鎖以上\n");
          break;
        case 4:
          sb.append((this.triggered ? "o" : " ") + "[" + this.index + "], だいかいてん" + this.level + "連鎖以上\n");
          break;
        case 5:
          sb.append((this.triggered ? "o" : " ") + "[" + this.index + "], サーチライト" + this.level + "連鎖以上\n");
          break;
        case 6:
          sb.append((this.triggered ? "o" : " ") + "[" + this.index + "], でかぷよ" + this.level + "連鎖以上\n");
          break;
        case 7:
          sb.append((this.triggered ? "o" : " ") + "[" + this.index + "], 累計" + this.level + "勝\n");
          break;
        case 8:
          {
            int rank = this.level;
            String rankName;
            // Levels 4, 3 and 2 map to S, A and B, and any other level, including 1, falls through
            // to C.
            if (rank == 4) {
              rankName = "S";
            } else if (rank == 3) {
              rankName = "A";
            } else if (rank == 2) {
              rankName = "B";
            } else {
              rankName = "C";
            }
            sb.append((this.triggered ? "o" : " ") + "[" + this.index + "], "
                + "[たいかい]をランク" + rankName  + "でクリア\n");
          }
          break;
        case 9:
          {
            // Row 9 ends with 0, and level 0 prints the all-characters rank S clear. Level 22
            // prints the all-characters clear, and any other level prints the count.
            if (this.level == 0) {
              sb.append((this.triggered ? "o" : " ") + "[" + this.index + "], " 
                  + "[たいかい]を全キャラランクS" + "でクリア\n");
            } else if (this.level == 22) {
              sb.append((this.triggered ? "o" : " ") + "[" + this.index + "], " 
                  + "[たいかい]を全キャラでクリア\n");
            } else {
              sb.append((this.triggered ? "o" : " ") + "[" + this.index + "], " 
                  + "[たいかい]を" + this.level + "キャラでクリア\n");
            }
          }
          break;
        case 10:
          sb.append((this.triggered ? "o" : " ") + "[" + this.index + "], " 
              + "[とことんたいせん]で" + this.level + "人抜き\n");
          break;
        case 11:
          sb.append((this.triggered ? "o" : " ") + "[" + this.index + "], " 
              + "[とことんぷよぷよ]でレベル" + this.level + "までプレイ\n");
          break;
        case 12:
          sb.append((this.triggered ? "o" : " ") + "[" + this.index + "], " 
              + "[とことんなぞぷよ]でレベル" + this.level + "までプレイ\n");
          break;
        case 13:
          sb.append((this.triggered ? "o" : " ") + "[" + this.index + "], " 
              + "[とことんフィーバー]でレベル" + this.level + "までプレイ\n");
          break;
        case 14:
          if (this.level == 1) {
            sb.append((this.triggered ? "o" : " ") + "[" + this.index + "], "
                + "ルールを1つオープン\n");
          } else if (this.level == 6) {
            sb.append((this.triggered ? "o" : " ") + "[" + this.index + "], "
                + "ルールを半分オープン\n");
          } else if (this.level == 12) {
            sb.append((this.triggered ? "o" : " ") + "[" + this.index + "], "
                + "全ルールをオープン\n");
          } else if (DebugLog.enabled) {
            DebugLog.error();
          }
          break;
        case 15:
          if (this.level == 1) {
            sb.append((this.triggered ? "o" : " ") + "[" + this.index + "], "
                + "キャラを1つオープン\n");
          } else if (this.level == 11) {
            sb.append((this.triggered ? "o" : " ") + "[" + this.index + "], "
                + "キャラを半分オープン\n");
          } else if (this.level == 22) {
            sb.append((this.triggered ? "o" : " ") + "[" + this.index + "], "
                + "全キャラをオープン\n");
          } else if (DebugLog.enabled) {
            DebugLog.error();
          }
          break;
        case 16:
          if (this.level == 1) {
            sb.append((this.triggered ? "o" : " ") + "[" + this.index + "], "
                + "パックを1つオープン\n");
          } else if (this.level == 2) {
            sb.append((this.triggered ? "o" : " ") + "[" + this.index + "], "
                + "全キャラをオープン\n");
          } else if (this.level == 5) {
            sb.append((this.triggered ? "o" : " ") + "[" + this.index + "], "
                + "全ルールをオープン\n");
          } else if (DebugLog.enabled) {
            DebugLog.error();
          }
          break;
        case 17:
          sb.append((this.triggered ? "o" : " ") + "[" + this.index + "], " + "累計" + this.level + "個ぷよを消す\n");
          break;
        default:
          break;
      }
    }
    else {
      // A zero lower half opens a new group. For example, 0x80000000 (mode 0) is printed below a
      // divider.
      if (actionCodeLow == 0) {
        sb.append("----------------\n");
      }
      switch (actionCodeHigh) {
        case (int) 0x80000000:
          // The lower half is used directly as an index into ModeTable.modeNames, so it must fall
          // within that array.
          sb.append((this.triggered ? "o" : " ") + "[" + this.index + "], " + ModeTable.modeNames[actionCodeLow] + "で勝利\n");
          break;
        case (int) 0x80010000:
        {
          // Lower values 0 and 1 select the first two labels, and any other value keeps this
          // default.
          String difficulty="むずい";
          if (actionCodeLow==0){
            difficulty="やさしい";
          }
          if (actionCodeLow==1){
            difficulty="ふつう";
          }
          
          sb.append((this.triggered ? "o" : " ") + "[" + this.index + "], " + "[たいかい]を難易度[" + difficulty + "]でクリア\n");
          break;
        }
        case (int)0x80020000:
          sb.append((this.triggered ? "o" : " ") + "[" + this.index + "], "
              + "フィーバー発生\n");
          break;
        case (int)0x80030000:
          sb.append((this.triggered ? "o" : " ") + "[" + this.index + "], "
              + "相殺発生\n");
          break;
        case (int)0x80040000:
          sb.append((this.triggered ? "o" : " ") + "[" + this.index + "], "
              + "全消し発生\n");
          break;
        case (int)0x80050000:
          sb.append((this.triggered ? "o" : " ") + "[" + this.index + "], "
              + "ランキング登録\n");
          break;
        // An unknown upper half appends no event text, so the result is empty, or just the divider
        // when the lower half is zero.
        default:
          break;
      }
    }
    return sb.toString();
  }
}
