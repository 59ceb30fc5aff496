/*
 * Runs a racing game as a MIDlet on its own thread: startApp starts run once, and run builds the
 * canvas and noise image, then calls tick through an intro that creates the tracks, board and menu
 * in stages 1 to 10. After the intro, run loops until running is false. Each frame steps the board
 * `steps` times, handles the status each step returns, and repaints no more often than about every
 * 30 ms. The static flags running, paused, appPaused and stage are shared state, and pause and
 * resume use the canvas and menu that the intro builds.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Micro extends MIDlet implements Runnable {
    
    public MainCanvas canvas;
    public Tracks tracks;
    public Board board;
    public Menu menu;
    public Phrases phrases;
    public NoiseImage noise;
    
    /**
     * Created only once, so a second startApp after pauseApp does not start another game loop.
     */
    private Thread thread = null;
    public boolean quitting = false;
    /**
     * Number of board.step calls made per frame in run and showHint.
     */
    private int steps = 2;
    
    public long raceStart = 0;
    public long raceTime = 0;
    /**
     * Time in ms when a status-3 alert ends; 0 means no alert is pending.
     */
    private long alertUntil = 0;
    
    private boolean introDone = false;
    private boolean wasRacing = false;
    
    public static boolean running = false;
    public static boolean appPaused = true;
    public static boolean paused = false;
    /**
     * Counts intro progress; tick never lets it go past 10.
     */
    public static int stage = 0;

    public Micro() {
        this.phrases = new Phrases();
    }

    public final void pause(){
        this.canvas.pause();
        paused = true;
        this.menu.pause();
    }

    public final void resume(){
        paused = false;
        this.menu.resume();
        this.canvas.resume();
    }

    /**
     * Does the setup work for the next stage and returns how many ms it took. Stage 3 creates the
     * Menu and builds part 1, and stages 4 to 9 build parts 2 to 7. Past stage 10, the default
     * branch undoes the increment and sleeps 100 ms, so the timed intro loops still count down.
     */
    private long tick() {
        stage++;
        
        // Asks for a redraw on each call, so the intro screen keeps updating while setup runs.
        this.canvas.repaint();
        
        long start = System.currentTimeMillis();
        switch (stage) {
            case 1:
                this.tracks = new Tracks();
                break;
            case 2:
                this.board = new Board(this.tracks);
                this.canvas.setBoard(this.board);
                break;
            case 3:
                this.menu = new Menu(this);
                this.menu.build(1);
                break;
            case 4:
                this.menu.build(2);
                break;
            case 5:
                this.menu.build(3);
                break;
            case 6:
                this.menu.build(4);
                break;
            case 7:
                this.menu.build(5);
                break;
            case 8:
                this.menu.build(6);
                break;
            case 9:
                this.menu.build(7);
                break;
            case 10:
                this.canvas.setMenu(this.menu);
                this.canvas.setViewOffset(-50, 150);
                this.board.loadFirst();
                break;
            default:
                stage--;
                
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                }
        }
        return System.currentTimeMillis() - start;
    }

    /**
     * Restarts the board and clears the race clock and any pending alert. When alert is true, it
     * shows the current track name for 3 s. Releasing keys stops input that is held across the
     * restart from carrying over.
     */
    private void reset(boolean alert){
        this.board.restart();
        this.raceTime = (this.raceStart = 0);
        this.alertUntil = 0;
        if (alert){
            this.canvas.showMessage(this.tracks.trackName(this.menu.getGroup(), this.menu.getTrack()), 3000);
        }
        this.canvas.releaseKeys();
    }

    protected void destroyApp(boolean unconditional) {
        // Clearing running ends the run loop. The empty synchronized block waits for any thread
        // holding the canvas lock before the menu is quit.
        running=false;
        synchronized(this.canvas){
        }
        // Set before notifyDestroyed so that run, on leaving its loop, does not call destroyApp
        // again.
        quitting=true;
        this.menu.quit();
        notifyDestroyed();

    }

    protected void startApp() {
        running=true;
        appPaused=false;
        if(this.thread == null){
            this.thread=new Thread(this);
            this.thread.start();
        }

    }

    protected void pauseApp() {
        appPaused=true;
        // Avoids pausing twice when the game is already paused, and pausing before the intro has
        // built the screen and the menu.
        if(!paused && introDone){
            pause();
        }
        // Asks for garbage collection while the app is in the background.
        System.gc();

    }

    public void run() {
        // The intro runs only on the first call, and introDone marks that it has finished.
        if (!introDone)
            try {
                long remaining = 3000;
                Thread.yield();
                canvas = new MainCanvas(this);
                noise = new NoiseImage(canvas.getWidth(), canvas.getHeight());
                noise.fill();
                noise.setAlpha(this.canvas.noiseAlpha);
                Display.getDisplay(this).setCurrent(this.canvas);
                this.canvas.showIntro(1);
                // Ticks until the canvas is on screen, then spends about 3000 ms of tick time on
                // each intro screen. Once stage is 10, each tick takes about 100 ms, so each wait
                // takes about 30 calls.
                while(!this.canvas.isShown()) {
                    tick();
                }
                while (remaining > 0) {
                    remaining -= tick();
                }
                this.canvas.showIntro(2);
                remaining = 3000;
                while (remaining > 0) {
                    remaining -= tick();
                }
                // Finishes any stages the timed waits did not reach, so the menu and board exist
                // before the game starts.
                while (stage < 10) {
                    tick();
                }
                this.canvas.showIntro(0);
                introDone = true;
            } catch (Exception e) {
                // Giving up!
                throw new RuntimeException();
            }
        // Shows menu 0 and waits. If a restart is chosen there, the track name is shown.
        this.canvas.setCommandListener(this.canvas);
        reset(false);
        this.menu.showAndWait(0);
        if (this.menu.restartChosen()){
            reset(true);
        }
        long lastTime = 0;
        while (running) {
            int status;
            // When the board and menu disagree on the league, the league MainCanvas.allowedLeague
            // returns for the menu's value is set on both. The status variable is reused to hold
            // it.
            if (this.board.getLeague()!=this.menu.getLeague()){
                status = MainCanvas.allowedLeague(this.menu.getLeague());
                this.board.setLeague(status);
                this.menu.setLeague(status);
            }
            // While paused, menu 1 blocks the loop until it returns.
            if (paused){
                this.menu.showAndWait(1);
                if (this.menu.restartChosen()){
                    reset(true);
                }
            }
            for (int step=this.steps;step>0;step--){
                // Adds 20 for each step while the previous step was racing. Status 4 clears the time
                // and stops this.
                if (wasRacing)
                    raceTime+=20;
                
                if (this.raceStart==0)
                    this.raceStart=System.currentTimeMillis();

                // Status 3 starts a 3000 ms alert only when none is pending; the check below
                // resets once that deadline passes.
                if ((status = this.board.step()) == 3 && this.alertUntil == 0) {
                    this.alertUntil=System.currentTimeMillis()+3000;
                    this.canvas.showMessage(phrases.randomDeath(), 3000);
                    this.canvas.repaint();
                    this.canvas.serviceRepaints();
                }
                if (this.alertUntil != 0 && this.alertUntil < System.currentTimeMillis()) {
                    reset(true);
                }
                
                // On status 5, it shows a message and sleeps up to 1000 ms, cut short by any
                // pending alert. For example, with alertUntil 400 ms away, it sleeps 400 ms and
                // then resets.
                if (status == 5) {
                    this.canvas.showMessage(this.phrases.randomDeath(), 3000);
                    this.canvas.repaint();
                    this.canvas.serviceRepaints();
                    try {
                        long time = 1000;
                        if (this.alertUntil > 0) {
                            time = Math.min(this.alertUntil - System.currentTimeMillis(), time);
                        }
                        if (time > 0) {
                            Thread.sleep(time);
                        }
                    } catch(InterruptedException e) {
                        // Ignore.
                    }
                    reset(true);
                } else if (status==4){
                    this.raceStart=0;
                    this.raceTime=0;
                } else if (status==1||status==2){
                    if (status==2){
                        this.raceTime-=10;
                    }
                    showHint();
                    // For example, a raceTime of 200 passes 20.
                    this.menu.recordFinish(this.raceTime/10);
                    this.menu.showAndWait(2);
                    if (this.menu.restartChosen()){
                        reset(true);
                    }
                    if (!running) {
                        break;
                    }
                }
                wasRacing = status != 4;
            }
            if (!running) {
                break;
            }
            // Frame pacing: if under 30 ms have passed since the last frame, it waits the rest, at
            // least 1 ms. For example, 12 ms elapsed gives an 18 ms wait. Exceptions here are
            // printed and the loop continues.
            try {
                this.board.snapshot();
                long now;
                if ((now = System.currentTimeMillis()) - lastTime < 30) {
                    try {
                        synchronized(this) {
                            this.wait(Math.max(30 - (now - lastTime), 1));
                        }
                    } catch(InterruptedException e) {
                        // Ignore.
                    }
                    lastTime = System.currentTimeMillis();
                } else {
                    lastTime = now;
                }
                this.canvas.repaint();
            } catch (Exception ee) {
                ee.printStackTrace();
            }
        }
        // Ends the app when the loop stopped without destroyApp having run.
        if (!quitting)
            destroyApp(true);
    }

    /**
     * Shows a hint for up to 1000 ms while the board keeps updating. It returns early if the game
     * is paused, or on status 5 after sleeping out the rest of the second.
     */
    private void showHint(){
        long left;
        // The fixed message is used when the board reports unhurt as false; otherwise a random
        // victory phrase is shown.
        if (!this.board.unhurt){
            this.canvas.showMessage("На козла!", 1000);
        }else{
            this.canvas.showMessage(this.phrases.randomVictory(), 1000);
        }
        long now,end = System.currentTimeMillis()+1000;
        long lastTime = 0;
        while (end>System.currentTimeMillis()) {
            if(paused){
                this.canvas.repaint();
                return;
            }
            // Steps and paces frames the same way the run loop does, but it ignores every status
            // except 5.
            for (int step = steps; step > 0; step--) {
                if (this.board.step()==5){
                    try{
                        if ((left = end - System.currentTimeMillis()) > 0)
                            Thread.sleep(left);
                    }catch(InterruptedException e){
                        // Ignore.
                    }
                    return;
                }
            }
            this.board.snapshot();
            if ((now = System.currentTimeMillis()) - lastTime < 30) {
                try {
                    synchronized(this) {
                        this.wait(Math.max(30 - (now - lastTime), 1));
                    }
                } catch(InterruptedException e) {
                    // Ignore.
                }
                lastTime = System.currentTimeMillis();
            } else {
                lastTime = now;
            }
            this.canvas.repaint();
        }
    }

    /**
     * Each frame calls board.step this many times, so a larger value moves the board further per
     * frame.
     */
    public final void setSteps(int steps) {
        this.steps = steps;
    }
}
