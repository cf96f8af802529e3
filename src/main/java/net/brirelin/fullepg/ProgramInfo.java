package net.brirelin.fullepg;

import java.util.Date;

/**
 * One program of the guide.
 */
public class ProgramInfo {
    public String programName;
    public String programDescription;
    public Date startDate;
    public Date endDate;
}
