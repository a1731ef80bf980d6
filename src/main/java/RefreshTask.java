import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;

class RefreshTask extends TimerTask
{
	private final SplashScreen splash;

	public RefreshTask(SplashScreen splash)
	{
        this.splash = splash;
    }

    /**
     * Progress advances only in phase 3.
     */
    public final void run()
	{
		int phase = splash.getPhase();
		if(phase==3)
		{
            // This limit must match SplashScreen's maxProgress.
            if(splash.getProgress() < 30)
                splash.advanceProgress();


			((Canvas) splash).repaint();
			((Canvas) splash).serviceRepaints();
		}
	}
}
