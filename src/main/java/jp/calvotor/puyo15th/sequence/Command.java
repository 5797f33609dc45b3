/*
 * Holds the one pending command code and its argument for a SequenceController; after dispatch it
 * goes back to 0 and -1.
 */
package jp.calvotor.puyo15th.sequence;

/**
 * コマンド
 */
final class Command {
    int command;
    int iArg;
    final SequenceController base;

    /**
     * 変更
     */
    final void setCommand(int cmd, int arg) {
        this.command = cmd;
        this.iArg = arg;
    }

    Command(SequenceController n) {
        base = n;
    }

}
