/*
 * Sorts file entries into date buckets relative to the moment getGroups runs: today, each earlier
 * weekday of the current Monday-to-Friday run, three rolling seven-day windows, and then
 * everything else. For each entry it first walks back one day at a time from now, matching
 * calendar dates, until it meets a weekend day. Entries not placed by that walk are tested against
 * the seven-day windows, and the rest go to the older group. The groups are returned in order from
 * newest to oldest.
 */
package com.mathworks.mlwidgets.explorer.model.table;

import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.mlwidgets.explorer.model.ExplorerResources;
import com.mathworks.widgets.grouptable.Group;
import com.mathworks.widgets.grouptable.GroupingMode;
import com.mathworks.widgets.grouptable.GroupingTableUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Groups files into categories based on their last modified date.
 * Provides the following groups:  Today, day-of-week in the current work week, last week, the week before, three weeks ago, older.
 */
public final class DateGroupingMode implements GroupingMode<FileSystemEntry> {

    @Override
    public String getKey() { return DateColumn.KEY; }

    public String getName() { return ExplorerResources.getString("table.modified"); }

    public List<Group<FileSystemEntry>> getGroups(List<FileSystemEntry> entries) {
        String[] weekdayKeys = {"table.modified.friday", "table.modified.thursday", "table.modified.wednesday",
                "table.modified.tuesday", "table.modified.monday"};
        // Calendar.DAY_OF_WEEK values for Friday down to Monday, paired by index with weekdayKeys;
        // the LinkedHashMap keeps this Friday-first order in the result.
        int[] weekdays = {6,5,4,3,2};

        Map<Integer, Group<FileSystemEntry>> days = new LinkedHashMap<Integer,Group<FileSystemEntry>>();

        for (int i=0; i< weekdays.length; i++) { // add the days of the week groups
             days.put(weekdays[i], new Group<FileSystemEntry>(weekdayKeys[i], ExplorerResources.getString(weekdayKeys[i])));

        }

        Group<FileSystemEntry> today = new Group<FileSystemEntry>("today", ExplorerResources.getString("table.modified.today"));

        List<Group<FileSystemEntry>> weeks = new ArrayList<Group<FileSystemEntry>>();
        String[] weekStrings = {"table.modified.lastWeek", "table.modified.twoWeeksAgo", "table.modified.threeWeeksAgo"};
        for (String str : weekStrings) {
            weeks.add(new Group<FileSystemEntry>(str, ExplorerResources.getString(str)));
        }
        Group<FileSystemEntry> older = new Group<FileSystemEntry>("older", ExplorerResources.getString("table.modified.older"));


        for (FileSystemEntry entry : entries) {
            Calendar today_date = Calendar.getInstance();
            Calendar fileMod_date = Calendar.getInstance();
            fileMod_date.setTime(entry.getDateModified());

            boolean added = false;
            // The walk stops at the first Saturday or Sunday, so it covers at most five days, and
            // none at all when run on a weekend. For example, on a Wednesday it checks Wednesday,
            // Tuesday and Monday.
            while (notWeekend(today_date)) {
                if (datesMatch(fileMod_date, today_date)) {
                    int dayOfWeek = today_date.get(Calendar.DAY_OF_WEEK);
                    // Within that short walk only the first day can share today's day of week, so
                    // the current date goes to the today group and earlier days go to their
                    // weekday group.
                    Group<FileSystemEntry> dayGroup = today(dayOfWeek) ? today : days.get(dayOfWeek);
                    dayGroup.addItem(entry);
                    added = true;
                    break;
                }
                today_date.add(Calendar.DATE, -1);
            }

            if (!added) {
                Calendar beginWeek = Calendar.getInstance();
                // Each pass moves beginWeek back seven more days, and the closer windows are tried
                // first, so the passes cover [now-7d, now), [now-14d, now-7d) and [now-21d,
                // now-14d). For example, when run on a Monday, a file from the previous Saturday
                // misses the weekday walk and lands in last week.
                for (int i = 1; i <= weeks.size(); i++) {
                    beginWeek.add(Calendar.DAY_OF_WEEK, -7);
                    if (inWeek(fileMod_date, beginWeek)) {
                        weeks.get(i - 1).addItem(entry);
                        added = true;
                        break;
                    }
                }
            }

             if (!added) {
                 older.addItem(entry);
             }
        }

        List<Group<FileSystemEntry>> groups = new ArrayList<Group<FileSystemEntry>>();
        groups.add(today);
        groups.addAll(days.values());
        groups.addAll(weeks);
        groups.add(older);
        return GroupingTableUtils.getNonEmptyGroups(groups);
    }

    private static boolean today(int dayOfWeek) {
        int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        return (dayOfWeek == today);
    }

    /**
     * Compares full timestamps, so a modification time at or after the current instant fits no
     * window.
     */
    private static boolean inWeek(Calendar date, Calendar week) {
        Calendar today = Calendar.getInstance();
        return date.compareTo(week) >= 0 && date.compareTo(today) < 0;
    }

    private static boolean datesMatch(Calendar fileDate, Calendar today) {
        return (fileDate.get(Calendar.YEAR) == today.get(Calendar.YEAR) &&
                fileDate.get(Calendar.MONTH) == today.get(Calendar.MONTH) &&
                fileDate.get(Calendar.DAY_OF_MONTH) == today.get(Calendar.DAY_OF_MONTH));
    }

    private static boolean notWeekend(Calendar day) {
        return day.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY && day.get(Calendar.DAY_OF_WEEK) != Calendar.SATURDAY;
    }
}
