/*
 * Holds a command ID and a numeric right level, tested by hasCommand against 1 and by canExtend
 * and hasSMS against 2.
 */
package com.jalvera.domain.event;

public class CommandItem
{
    private int commandID;
    private int right;

    public int getCommandID()
    {
        return commandID;
    }

    public void setCommandID(int commandID)
    {
        this.commandID = commandID;
    }

    /**
     * Integer.parseInt throws NumberFormatException on null or non-numeric text, leaving right
     * unchanged.
     */
    public void setRight(String right)
    {
        this.right = Integer.parseInt(right);
    }

    public int getRight()
    {
        return right;
    }

    public boolean hasCommand()
    {
        return 1 == right;
    }

    public boolean canExtend()
    {
        return 2 == right;
    }

    public boolean hasSMS()
    {
        return 2 == right;
    }
}
