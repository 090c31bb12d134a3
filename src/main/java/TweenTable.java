/**
 * Animates integer values in independent slots that are stored across parallel static arrays.
 * allocate must run first. setSlot then gives a slot its start value, speed and target, and extend
 * or retract picks a goal of target or zero along with a signed starting velocity. update is
 * called once per frame: it counts down each slot's delay, then moves the slot toward its goal
 * with a speed that grows by one every frame. getValue reads the current position.
 */
public class TweenTable {

    //================DATA================
    private static int values[];
    /**
     * Every array is indexed by slot number and is sized by allocate. Until allocate runs, every
     * method throws a NullPointerException.
     */
    public static int velocities[];
    public static int speeds[];
    public static int goals[];
    public static int targets[];
    public static int delays[];


    //================CONSTRUCTORS/DESTRUCTORS/INITS/RELEASE================
    public static void allocate(int size)
    {
        values=new int[size];
        speeds=new int[size];
        targets=new int[size];
        goals=new int[size];
        velocities=new int[size];
        delays=new int[size];
        
        for(int i=0;i<values.length;i++)
        {
            values[i]=0;
        }
    }

    //================AUXILIARY METHODS================
    public static void update()
    {
        for(int i=0;i<values.length;i++)
        {
            if(delays[i]>0)
            {
               delays[i]--;
            }
            else
            {
                // Velocity grows before it is added, so motion accelerates and can overshoot the
                // goal for one frame before snapping back. With speed 2, value 0 and goal 10, the
                // value becomes 3, 7, 12 and then snaps to 10 with velocity 0. A zero velocity
                // leaves the slot still.
                if(velocities[i]>0)
                {
                    if(values[i]>goals[i])
                    {
                        values[i]=goals[i];
                        velocities[i]=0;
                    }
                    else if(values[i]<goals[i])
                    {
                        velocities[i]++;
                        values[i]+=velocities[i];
                    }
                }
                else if(velocities[i]<0)
                {
                    if(values[i]<goals[i])
                    {
                        values[i]=goals[i];
                        velocities[i]=0;
                    }
                    else if(values[i]>goals[i])
                    {
                        velocities[i]--;
                        values[i]+=velocities[i];
                    }
                }
            }
        }
    }
    public static void setSlot(int index, int iniValue,int speedPixelsFrame, int target)
    {
        values[index]=iniValue;
        speeds[index]=speedPixelsFrame;
        targets[index]=target;
    }
    /**
     * The velocity sign depends on the sign of the target, which assumes the value lies between 0
     * and the target. It then heads toward zero whether the target is positive or negative.
     */
    public static void retract(int index)
    {
        goals[index]=0;
        if(targets[index]>0)
        {
            velocities[index]=-speeds[index];
        }
        else
        {
            velocities[index]=speeds[index];
        }
    }
    public static void extend(int index)
    {
        goals[index]=targets[index];
        if(targets[index]>0)
        {
            velocities[index]=speeds[index];
        }
        else
        {
            velocities[index]=-speeds[index];
        }
    }
    public static void extendAllAfterDelay(int framesDelay)
    {
        for(int i=0;i<values.length;i++)
        {
            delays[i]=framesDelay;
            extend(i);
        }        
    }

    /**
     * The value already equals the goal, so update leaves the slot still even though its velocity
     * is nonzero. That velocity only matters after the next extend or retract.
     */
    public static void resetToTarget(int index)
    {
        values[index]=targets[index];
        delays[index]=0;
        goals[index]=targets[index];
        if(targets[index]>0)
        {
            velocities[index]=speeds[index];
        }
        else
        {
            velocities[index]=-speeds[index];
        }
    }
    public static void resetToZero(int index)
    {
        values[index]=0;
        delays[index]=0;
        goals[index]=0;
        if(targets[index]>0)
        {
            velocities[index]=-speeds[index];
        }
        else
        {
            velocities[index]=speeds[index];
        }
    }

    public static void resetAllToZero()
    {
        for(int i=0;i<values.length;i++)
        {
            delays[i]=0;
            resetToZero(i);
        }
    }

    public static void resetAllToTarget()
    {
        for(int i=0;i<values.length;i++)
        {
            delays[i]=0;
            resetToTarget(i);
        }
    }


    public static int getValue(int index)
    {
        return values[index];
    }


}
