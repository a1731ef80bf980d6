/**
 * Declares the operations a concrete renderer must supply, plus an active flag that starts false.
 */
abstract class Renderer
{	
    public boolean active;

    public abstract void fill(int length, int[] array);

    public abstract void setValue(int index, int value);
    public abstract void begin();
    public abstract void end();
    public abstract void reset();

    public Renderer()
    {
        active = false;
    }

}
