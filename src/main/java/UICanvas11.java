/*
 * Canvas that forwards key, pointer, paint and visibility events to the MIDlet's game and maps two
 * soft commands onto the key codes -6 and -7. Because the constructor reads SaveData.midlet.game,
 * it must be created after that game exists. The game's cardSlots pick which two of fourteen
 * prebuilt commands appear, and a paint after the game sets pendingMenu rebuilds them. A busy flag
 * and a 100 ms debounce stop command handling from re-entering or firing twice in quick
 * succession.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public class UICanvas11 extends Canvas implements CommandListener {
  private Command[] menuCommands;

  private Command leftCommand;

  private Command rightCommand;

  private boolean busy;

  private BigTwoCanvas game;

  private long lastActionTime;

  public UICanvas11() {
    this.lastActionTime = 0L;
    this.busy = false;
    this.game = SaveData.midlet.game;
    this.createCommands();
  }

  private void createCommands() {
    this.menuCommands = new Command[14];
    for (int i = 0; i < 14; ++i) {
      // Models 6 and 15 invert the priority: 0 becomes 1 and any other value becomes 0.
      byte priority = this.game.labelFlags[i];
      switch (SaveData.mobileId) {
        case 6:
        case 15: {
          priority = ((priority == 0) ? (byte) 1 : 0);
          break;
        }
      }
      this.menuCommands[i] = new Command(this.game.buttonLabels[i], Command.SCREEN, priority);
    }
    this.updateCommands();
  }

  public final void updateCommands() {
    try {
      if (this.busy) {
        return;
      }
      // Both commands are removed first, so the early return below leaves no soft commands shown.
      // Before the first commands are added there is nothing to remove.
      if (this.leftCommand != null) {
        this.removeCommand(this.leftCommand);
        this.removeCommand(this.rightCommand);
      }
      final short[] cardSlots = this.game.cardSlots;
      // A right slot of 12 shows command 13 instead; when both slots are 12, no soft commands are
      // added.
      if (cardSlots[1] == 12) {
        if (cardSlots[0] == 12) {
          return;
        }
        this.rightCommand = this.menuCommands[cardSlots[1] + 1];
      } else {
        this.rightCommand = this.menuCommands[cardSlots[1]];
      }
      this.leftCommand = this.menuCommands[cardSlots[0]];
      this.addCommand(this.leftCommand);
      this.addCommand(this.rightCommand);
      this.setCommandListener(this);
    } catch (Exception ex) {
    }
  }

  public synchronized final void commandAction(final Command command, final Displayable displayable) {
    if (!this.game.canRender) {
      return;
    }
    if (this.busy) {
      return;
    }
    this.busy = true;
    try {
      final long now = System.currentTimeMillis();
      // A command is accepted when at least 100 ms have passed since the last accepted one, or
      // when the clock has gone backwards; for example, after 1000, a command at 1050 is ignored
      // and one at 1100 is handled.
      if (now < this.lastActionTime || now - this.lastActionTime >= 100L) {
        this.lastActionTime = now;
        if (command == this.leftCommand) {
          this.keyPressed(-6);
        } else if (command == this.rightCommand) {
          this.keyPressed(-7);
        }
      }
    } catch (Exception ex) {
    } finally {
      this.busy = false;
    }
  }

  protected final void hideNotify() {
    this.game.onPause();
  }

  protected synchronized final void keyPressed(final int keyCode) {
    this.game.handleAction(keyCode);
  }

  protected final void keyReleased(final int keyCode) {
    this.game.noopAction(keyCode);
  }

  protected final void paint(final Graphics graphics) {
    try {
      if (this.game.pendingMenu) {
        // The flag is cleared before the rebuild, so each request rebuilds the commands once; on
        // model 6 that paint draws nothing.
        this.game.pendingMenu = false;
        this.updateCommands();
        switch (SaveData.mobileId) {
          case 6: {
            return;
          }
        }
      }
      this.game.paintGame(graphics);
    } catch (Exception ex) {
    }
  }

  protected final void pointerPressed(final int x, final int y) {
    this.game.handlePointer(x, y);
  }

  protected final void pointerReleased(final int x, final int y) {
    this.game.handlePointerMove(x, y);
  }

  protected final void showNotify() {
    this.game.onDestroy();
  }
}
