/*
 * Timer task that BigTwoCanvas schedules every 250 ms after a 750 ms delay. Each tick counts up
 * through the canvas's static accessors and, on the menu and setting screens with the menu open,
 * steps the selected entry's card animation every third tick and repaints.
 */
import java.util.TimerTask;

class CanvasRefresher extends TimerTask {
    
    private final BigTwoCanvas canvas;
    
    public CanvasRefresher(BigTwoCanvas owner) {
        canvas = owner;
    }
    
    public final void run() {
        
        boolean refreshMenu = false;
        
        // skip while busy or loading
        if (BigTwoCanvas.isBusy(canvas) || BigTwoCanvas.isLoading(canvas)) {
            return;
        }
        BigTwoCanvas.setBusy(canvas, true);
        
        // update times
        BigTwoCanvas.postIncTicks(canvas);
        
        // menuLocked, set when a round starts, restarts the count at 1.
        if (BigTwoCanvas.isMenuLocked(canvas)) {
            BigTwoCanvas.setMenuLocked(canvas, false);
            BigTwoCanvas.setTimerTicks(canvas, 1);         // Reset
        }
        
        switch (canvas.gameState) {
        // States 5 and 18 are the menu and setting screens.
        case 5:
        case 18:
            
            // menu paint
            if (BigTwoCanvas.isMenuOpen(canvas) && (BigTwoCanvas.getTimerTicks(canvas) % 3) == 0) {
                // play animation
                BigTwoCanvas.setAnimFrame(canvas, BigTwoCanvas.nextAnimFrame(canvas) % 4);
                refreshMenu = true;
            }
            break;
            
        default:
            break;
        }
        
        if (refreshMenu) {
            canvas.repaintCanvas(false);
        }
        
        // done
        BigTwoCanvas.setBusy(canvas, false);
    }
}
