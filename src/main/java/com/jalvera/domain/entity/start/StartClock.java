/*
 * Holds one scheduled-start timer for a vehicle, with plain getters and setters for its ID, type,
 * vehicle, start time, flags and run length. The repeat mask repeatType is a string of digit
 * characters, one per weekday starting with Monday at index 0. Two read-only methods turn that
 * mask into display text: one with full day labels, one with a single leading 周 and bare numerals.
 * Neither changes any field, so they can be called at any point after setRepeatType.
 */
package com.jalvera.domain.entity.start;

import java.util.Date;

/*
 * 预约启动定时器对象
 */
public class StartClock
{
    //预约启动定时器ID
    private int startClockID;

    //预约启动定时器的类型
    private int type;

    //车辆ID
    private int vehicleID;

    //预约启动时间
    private Date startTime;

    //是否重复
    private boolean isRepeat;

    //重复类型
    private String repeatType;

    //是否打开
    private boolean isOpen;


    //启动时间长度

    private int startTimeLength;


    public int getStartClockID()
    {
        return startClockID;
    }

    public void setStartClockID(int startClockID)
    {
        this.startClockID = startClockID;
    }


    public int getType()
    {
        return type;
    }

    public void setType(int type)
    {
        this.type = type;
    }

    public int getVehicleID()
    {
        return vehicleID;
    }

    public void setVehicleID(int vehicleID)
    {
        this.vehicleID = vehicleID;
    }

    public Date getStartTime()
    {
        return startTime;
    }

    public void setStartTime(Date startTime)
    {
        this.startTime = startTime;
    }

    //是否重复
    public boolean getIsRepeat()
    {
        return isRepeat;
    }

    public void setIsRepeat(boolean isRepeat)
    {
        this.isRepeat = isRepeat;
    }

    //重复类型
    public String getRepeatType()
    {
        return repeatType;
    }

    public void setRepeatType(String repeatType)
    {
        this.repeatType = repeatType;
    }

    //是否打开
    public boolean getIsOpen()
    {
        return isOpen;
    }

    public void setIsOpen(boolean isOpen)
    {
        this.isOpen = isOpen;
    }


    //启动时长
    public void setStartTimeLength(int startTimeLength)
    {
        this.startTimeLength = startTimeLength;
    }

    public int getStartTimeLength()
    {
        return startTimeLength;
    }

    /**
     * Builds the full weekday text from repeatType by walking it one character at a time and
     * appending the label of each day whose digit is 1. Each label has a trailing space except
     * Sunday's. For example, 1010001 gives 周一 周三 周日, and a mask with no 1 such as 000 yields no
     * day labels at all.
     */
    public String getRepeateTypeDetail()
    {
        String repeateTypeStr;
        // Only null or the exact seven-zero string counts as no repeat; a shorter or longer
        // all-zero mask goes through the loop instead.
        if (null == repeatType || repeatType.equals("0000000"))
        {
            repeateTypeStr = "不重复";
        }
        else
        {
            repeateTypeStr = "";
            int length = repeatType.length();
            for (int i = 0; i < length; i++)
            {
                // Each character is parsed on its own, so a non-digit character throws
                // NumberFormatException, and digits other than 1 simply leave that day out.
                boolean isCheckedBool = 1 == Integer.parseInt(repeatType.substring(i, i + 1));

                if (isCheckedBool)
                {
                    // Positions past 6 match no case, so extra characters in a longer mask are
                    // parsed but add nothing.
                    switch (i)
                    {
                        case 0:
                        {
                            repeateTypeStr += "周一 ";
                            break;
                        }
                        case 1:
                        {
                            repeateTypeStr += "周二 ";
                            break;
                        }
                        case 2:
                        {
                            repeateTypeStr += "周三 ";
                            break;
                        }
                        case 3:
                        {
                            repeateTypeStr += "周四 ";
                            break;
                        }
                        case 4:
                        {
                            repeateTypeStr += "周五 ";
                            break;
                        }
                        case 5:
                        {
                            repeateTypeStr += "周六 ";
                            break;
                        }
                        case 6:
                        {
                            repeateTypeStr += "周日";
                            break;
                        }
                    }
                }
            }
        }
        return repeateTypeStr;
    }

    /**
     * Reads the mask exactly as getRepeateTypeDetail does, but starts the text with one 周 and
     * appends only each day's numeral. So 1010001 gives 周一 三 日 and 000 gives just 周.
     */
    public String getRepeateTypeDetailShort()
    {
        String repeateTypeStr;
        if (null == repeatType || repeatType.equals("0000000"))
        {
            repeateTypeStr = "不重复";
        }
        else
        {
            repeateTypeStr = "周";
            int length = repeatType.length();
            for (int i = 0; i < length; i++)
            {
                boolean isCheckedBool = 1 == Integer.parseInt(repeatType.substring(i, i + 1));

                if (isCheckedBool)
                {
                    switch (i)
                    {
                        case 0:
                        {
                            repeateTypeStr += "一 ";
                            break;
                        }
                        case 1:
                        {
                            repeateTypeStr += "二 ";
                            break;
                        }
                        case 2:
                        {
                            repeateTypeStr += "三 ";
                            break;
                        }
                        case 3:
                        {
                            repeateTypeStr += "四 ";
                            break;
                        }
                        case 4:
                        {
                            repeateTypeStr += "五 ";
                            break;
                        }
                        case 5:
                        {
                            repeateTypeStr += "六 ";
                            break;
                        }
                        case 6:
                        {
                            repeateTypeStr += "日";
                            break;
                        }
                    }
                }
            }
        }
        return repeateTypeStr;
    }
}
