/*
 * Runs a startup sequence on a canvas: an optional carrier screen, an optional publisher screen,
 * then a white screen with logo, progress bar and address, before handing over to the game. A
 * thread running run steps through phase while paint draws what each phase calls for, and phase 0
 * only moves to 1 when paint runs. In phase 3 a Timer drives RefreshTask to grow the bar.
 * hideNotify, showNotify and stop pause, resume or end both the loop and the timer.
 */
import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SplashScreen extends Canvas implements Runnable
{
	private MugeMIDlet midlet;
	private int width, height, phase, progress;
	private Image logoImage;
	private Image carrierImage;
	private Image publisherImage;
	private Image footerImage = null;
    private String url;
    /**
     * Top-left corners, in order, of the logo, progress bar, address text and footer, set by
     * initLayout.
     */
    private int[][] positions = new int[4][2];
    private int spacing, textWidth;
    /**
     * Progress at which the bar spans the full text width; RefreshTask also stops at 30.
     */
    private final int maxProgress = 30;
    /**
     * Set by the star key; unlocks keys 1 to 3 and turns the address black.
     */
    public boolean selected;

    private Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    private Thread thread;
    private Timer timer = null;
    private RefreshTask refreshTask;

    private boolean running = false, paused = false;

	public SplashScreen(MugeMIDlet midlet)
	{
		phase = 2;
        this.selected = false;

		this.midlet = midlet;

        url = "www.studio.example";
		initLayout();
	}

    public final void initLayout()
    {
        // Any exception is swallowed, leaving whatever fields were already set.
        try
        {
            width = getWidth();
            height = getHeight();


            // Partner build with carrier and publisher splash images
            switch(SaveData.partner)
            {
                // Only partner 1 loads the extra images and starts at phase 0; otherwise phase
                // stays 2 from the constructor.
                case 1:

        	        carrierImage = SaveData.loadPngAlways("cmcc");
        			publisherImage = SaveData.loadPngAlways("magusmbox");

                    phase = 0;
                    SaveData.locale = 1;

                    break;

            }

            // A locale above 2 is replaced by SaveData.getLocale().
            if(SaveData.locale > 2)
                SaveData.locale = SaveData.getLocale();


            switch(SaveData.mobileId)
            {

                case 13:

                    font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);

                    break;

                default:

                    if(width > 150)
                        url = "http://"+url;
            }


			logoImage = SaveData.loadPngAlways("logo");

            int logoWidth, logoHeight, footerHeight;
            if(logoImage == null)
            {
                logoWidth = 0;
                logoHeight = 0;
            }
            else
            {
                logoWidth = logoImage.getWidth();
                logoHeight = logoImage.getHeight();
            }

            if(footerImage == null)
                footerHeight = 0;
            else
                footerHeight = footerImage.getHeight();


            textWidth = font.stringWidth(url);

            spacing = 3;

            int textHeight = font.getHeight();

            // Logo, progress bar, url text and footer stacked and centred vertically
            positions[0][0] = (width - logoWidth) / 2;
            // The stack is logo, footer, text and seven spacings (21 pixels); height 208, logo
            // 100, no footer and text 15 give y = (208-100-0-21-15)/2 = 36.
            positions[0][1] = ((height - logoHeight - footerHeight - spacing * 7 - textHeight) / 2);

            positions[1][0] = (width - textWidth) / 2;
            // Bar and text share one x and width; in the example the bar lands at y 142 and the
            // text at 148.
            positions[1][1] = positions[0][1] + logoHeight + spacing * 2;

            positions[2][0] = positions[1][0];
            positions[2][1] = positions[1][1] + spacing * 2;

            if(footerImage != null)
            {
                positions[3][0] = (width - footerImage.getWidth()) / 2;
                positions[3][1] = positions[2][1] + spacing * 3 + textHeight;
            }
		}
		catch(Exception e)
		{
		}
	}

    final int getPhase() { return phase; }
    final int getProgress(){ return progress; }
    final int advanceProgress(){ return progress++; }

    private void sleepFor(long milli)
    {
		try{
            Thread.sleep(milli);
        }catch(Exception e){}
	}

    private void startTimer()
	{
		// The null check stops repeated showNotify calls from creating a second timer; the first
		// tick comes after 1000 ms, then every 500 ms.
		if(timer==null)
		{
			timer = new Timer();
			refreshTask = new RefreshTask(this);
			timer.scheduleAtFixedRate(refreshTask,1000,500);
		}
	}

    private void stopTimer()
	{
        if(timer!=null)
		{
			// A cancelled Timer cannot be rescheduled, so the field is cleared and startTimer
			// builds a new one.
			timer.cancel();
			timer=null;
		}
	}

    protected final void hideNotify()
	{
		paused = true;
		stopTimer();
	}


    public final void keyPressed(int keyCode)
    {
        switch(keyCode)
        {
            case Canvas.KEY_STAR:

                selected = true;

                break;

            case Canvas.KEY_NUM1:

                if(!selected)
                    break;

                SaveData.locale = 1;

                break;

            case Canvas.KEY_NUM2:

                if(!selected)
                    break;

                SaveData.locale = 2;
                selected = true;

                break;

            case Canvas.KEY_NUM3:

                if(!selected)
                    break;

                SaveData.debugMode = true;

                break;


        }
    }

    public final void paint(Graphics g)
    {
      if(phase==0)
      {
          g.setColor(0x000000);
		  g.fillRect(0,0,width,height);

		  if(carrierImage!=null)
             SaveData.drawImage(g, carrierImage, "",(width -carrierImage.getWidth())/2,(height -carrierImage.getHeight())/2);

          // This paint call is what moves the sequence out of phase 0; run only waits for it.
          phase = 1;
      }


      else if(phase==1)
      {
          g.setColor(0x000000);
		  g.fillRect(0,0,width,height);

		  if(publisherImage!=null)
             SaveData.drawImage(g, publisherImage,"", (width -publisherImage.getWidth())/2,(height -publisherImage.getHeight())/2);

      }
      else
      {
        g.setColor(0xffffff);
        g.fillRect(0,0,width,height);

        int i = 0;
        SaveData.drawImage(g, logoImage, "", positions[i][0], positions[i][1]);

        i = 1;
        g.setColor(0x0000ee);

        // The fill grows with progress; textWidth 90 and progress 15 give 45 pixels.
        g.fillRect(positions[i][0], positions[i][1], (progress * textWidth) / maxProgress, spacing);

        g.setColor(0x000000);

        switch(SaveData.mobileId)
        {
            case 5:
            case 17:

                // drawRect covers height plus one rows, so these devices get an outline exactly
                // spacing rows tall and others get one more.
                g.drawRect(positions[i][0], positions[i][1], textWidth-1, spacing-1);
                break;

            default:

                g.drawRect(positions[i][0], positions[i][1], textWidth-1, spacing);
            }

        i = 2;

        g.setFont(font);
        g.setColor((selected ? 0x000000 : 0x0000ee));
        SaveData.drawText(g, url, positions[i][0], positions[i][1]);

        i = 3;
        SaveData.drawImage(g, footerImage, "", positions[i][0], positions[i][1]);

      }
    }

    public final void run() {

        running = true;
        try {
        while(running)
        {
            if(paused)
            {
                // Waits in 200 ms steps; stop ends the wait by clearing running.
                while(paused && running)
                    sleepFor(200);

                if(!running)
                    break;
            }

            if(phase==0)
            {
            }
            else if(phase==1)
            {
                // Reached only after paint has shown the carrier; the repaint after 750 ms draws
                // the publisher screen.
                sleepFor(750);
                carrierImage = null;

                repaint();
                serviceRepaints();
                phase = 2;

            }
            else if(phase==2)
            {
                if(publisherImage != null)
                {
                    sleepFor(1000);
                    publisherImage = null;
                }
                // Still in phase 2, this repaint draws the logo screen with an empty bar.
                repaint();
                serviceRepaints();
                phase = 3;
            }
            else if(phase==3)
            {
                sleepFor(100);
                // The bar advances only while phase is 3, that is until midlet.startGame()
                // returns.
                startTimer();
                midlet.startGame();
                phase = 4;
            }
            else if(phase==4)
            {
                stopTimer();
                // The bar is forced full for a last frame and the images are released before the
                // game is shown.
                progress = maxProgress;
                repaint();
                serviceRepaints();
                logoImage = null;
                footerImage = null;
                midlet.showGame();
                break;
            }
            // Pause between steps; in phase 0 the loop spins here until paint advances it.
            sleepFor(250);
        }
        }catch(Exception e){}
        running = false;
	}

    protected final void showNotify()
	{
		paused = false;
		startTimer();

	}

	public final void start()
	{
        thread = new Thread(this);
        thread.start();
	}

    public final void stop()
    {
        // The run loop notices this at its next check and exits without showing the game.
        running = false;
        paused = true;
        stopTimer();
    }
}
