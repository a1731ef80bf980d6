/*
 * While the splash screen is in phase 3, each timer tick advances its progress toward 30 and
 * repaints at once.
 */
import java.util.TimerTask;

class RefreshTask extends TimerTask
{
	private final SplashScreen splash;

	public RefreshTask(SplashScreen splash)
	{
        this.splash = splash;
    }

    public final void run()
	{
		int phase = splash.getPhase();
		if(phase==3)
		{
            if(splash.getProgress() < 30)
                splash.advanceProgress();


			splash.repaint();
			splash.serviceRepaints();
		}
	}
}
