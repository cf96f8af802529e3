package net.brirelin.fullepg;

import java.util.ArrayList;
import java.util.List;

/**
 * One row of the guide: a channel's programs, ordered by start.
 */
public class ChannelInfo {
    public List<ProgramInfo> programInfoList = new ArrayList<ProgramInfo>();
}
