/*
 * Shifts year values in the database tables and columns named by the configured date-change jobs
 * by a delta, running on a SwingWorker so the GUI stays responsive. doInForeground opens one
 * connection, loads the sorted school years, then runs changeDates for each job not flagged as
 * calendar-only, and finally runs correctCalendar once. Each job either remaps SCHULJAHR_ID values
 * between school-year records by index offset, or reads every (ID, value) pair into dateInfos and
 * rewrites changed values as year numbers, PKZ strings or date strings. The lists schuljahre,
 * schuljahrChangeInfoList and dateInfos are instance state reused across jobs and cleared before
 * each use. getDelta picks the delta: globalDelta when it is nonzero, otherwise the job's own
 * value.
 */
package workerthreads.changedates;

import data.DateChangeJob;
import data.Schuljahr;
import data.Settings;

import database.DatabaseAccess;

import gui.MainFrameController;

import java.awt.Color;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;

import javax.swing.SwingWorker;

import logging.Log;
import logging.LogLevel;

/**
 * Worker Klasse, welche die Datumsberechnung fuer die progammierten Tabellen im
 * Hintergrund startet, ohne die darstellende GUI zu blockieren.
 */
public class ChangeDatesWorker extends SwingWorker<Void, String> {
    /**
     * School years whose short form has seven characters, cut to their first four and sorted;
     * neighbouring indexes are used as neighbouring years by getSchuljahrChangeInfo and
     * changeSchuljahrNeu.
     */
    private ArrayList<Schuljahr> schuljahre = new ArrayList<Schuljahr>();
    /**
     * Pairs of record ID and target school-year ID for the current SCHULJAHR_ID job, filled by
     * getDateChangeInfoFromDataBase.
     */
    private ArrayList<SchuljahrChangeInfo> schuljahrChangeInfoList = new ArrayList<SchuljahrChangeInfo>();
    /**
     * (value, ID) pairs of the current job, filled by readDateInfo and consumed by changeDateInfo.
     */
    private ArrayList<DateInfo> dateInfos = new ArrayList<DateInfo>();
    /**
     * A nonzero value overrides the delta of every job; 0 makes each job use its own delta.
     */
    private int globalDelta = 0;

    private MainFrameController controller = null;

    public ChangeDatesWorker(MainFrameController controller, int globalDelta) {

        this.globalDelta = globalDelta;
        this.controller = controller;

    }

    @Override
    protected Void doInBackground() throws Exception {

        // The controls are disabled before the work and restored after it; failures inside
        // doInForeground are caught and logged there rather than thrown, so the restore calls are
        // reached after failed jobs too.
        controller.setButtonsEnabled(false);
        controller.setWaitCursor(true);
        controller.enableProgressbar(true);
        controller.setProgressBarMaximum(-1);

        doInForeground();

        controller.setWaitCursor(false);
        controller.setButtonsEnabled(true);
        controller.enableProgressbar(false);
        
        return null;

    }

    /**
     * Programm im Vordergrund starten, damit Cursor beim Starten/Beenden
     * gesetzt werden kann.
     */
    public void doInForeground() {

        long timeStart = System.currentTimeMillis();

        try {
            // One connection serves every helper through getConnection(); the finally block closes
            // it even when a step throws.
            DatabaseAccess.getActiveDatabase(false).openConnection();

            // Must run before any job, because the SCHULJAHR_ID remapping indexes into the loaded
            // list.
            getSchuljahre();

            // The job number for the log counts skipped calendar-only jobs as well, since it is
            // incremented outside the if.
            int i = 1;
            for (DateChangeJob dcj : Settings.getDateChangeJobs()) {

                // A failure in one job is caught and logged here, so the remaining jobs still run.
                if (dcj.isOnlyCorrectCalendar() == false) {
                    try {
                        Log.out("Job " + i + " von " + Settings.getDateChangeJobs().size() + ": ", LogLevel.useful);
                        changeDates(dcj);
                    } catch (Exception e) {
                        Log.outl("ChangeDatesWorker.changeDates(): " + e.toString(), LogLevel.error);
                        e.printStackTrace();
                        Log.printStackTrace(e);
                    }
                }
                i++;
            }

            // The calendar correction runs once after all jobs, using the first job's delta (or
            // globalDelta), and only if at least one job exists.
            if (Settings.getDateChangeJobs().size() > 0) {
                correctCalendar(Settings.getDateChangeJobs().get(0));
            }

        } catch (Exception ex) {
            Log.outlColor("Fehler: " + ex.toString(), LogLevel.error, Color.red);
            Log.printStackTrace(ex);

        } finally {
            DatabaseAccess.getActiveDatabase(false).closeConnection();
        }

        Log.outl("", LogLevel.useful);
        Log.outlColor("Dauer: " + (System.currentTimeMillis() - timeStart) + " ms.", LogLevel.useful, Color.blue);

    }

    /**
     * Aendert das Datum in der gesetzten Entitaet/Attribut, wenn noetig.
     * 
     * @param dateChangeJob
     *            Job mit Tabellen- und Spaltenname.
     * @throws SQLException
     *             Wenn Datenbankfehler.
     */
    private void changeDates(DateChangeJob dateChangeJob) throws SQLException {
        long timeStart = System.currentTimeMillis();
        // The plural "e" is added when d*d > 1, i.e. for |d| > 1: d = -2 gives "Jahre", d = 1 or 0
        // gives "Jahr".
        int d = getDelta(dateChangeJob);
        Log.outColor("aendere Spalte " + dateChangeJob.getAttribute() + " in Entitaet " + dateChangeJob.getEntity() + ": " + "Addiere " + d
                + " Jahr" + ((d * d) > 1 ? "e" : "") + ". ", LogLevel.useful, Color.blue);

        // A missing column only logs a note; the job is skipped without an error.
        if (columnExists(dateChangeJob) == true) {
            // SCHULJAHR_ID (any case) is remapped between school-year records instead of having
            // its value changed arithmetically.
            if (dateChangeJob.getAttribute().toLowerCase().compareTo("schuljahr_id") == 0) {
                changeSchuljahrNeu(dateChangeJob);

            } else {
                readDateInfo(dateChangeJob);
                changeDateInfo(dateChangeJob);
            }

        } else {
            Log.outColor(" Spalte existiert nicht.", LogLevel.useful, new Color(150, 0, 0));
        }

        long dur = System.currentTimeMillis() - timeStart;
        Log.outlColor(" in " + dur + " ms.", LogLevel.useful, new Color(0, 125, 0));
        Log.outl("", LogLevel.useful);

    }

    /**
     * Prueft, ob eine Spalte in der Datenbank existiert.
     * 
     * @param dateChangeJob
     *            Job mit Tabellen- und Spaltenname.
     * @return true, wenn sie da ist, ansonsten false.
     */
    private boolean columnExists(DateChangeJob dateChangeJob) {
        // The column is probed by selecting it from the table: every row is fetched and discarded,
        // and any SQLException from creating or running the statement counts as "column missing".
        boolean exists = true;
        String query = "SELECT " + dateChangeJob.getAttribute() + " FROM " + dateChangeJob.getEntity();
        Connection connection = DatabaseAccess.getActiveDatabase(false).getConnection();
        Statement statement;
        try {
            statement = connection.createStatement();
            try {
                ResultSet resultSet = statement.executeQuery(query);

                while (resultSet.next()) {

                }
                resultSet.close();
            } catch (SQLException e) {
                exists = false;
            }

            statement.close();
        } catch (SQLException e) {
            exists = false;
        }

        return exists;
    }

    /**
     * Ermittelt die Schuljahreswechsel fuer alle betroffenen Datensaetze.
     * 
     * @param dateChangeJob
     *            Job mit dem Tabellennamen.
     * @throws SQLException
     */
    private void getSchuljahrChangeInfo(DateChangeJob dateChangeJob) throws SQLException {

        // Cleared so the list holds only the pairs of the current job.
        schuljahrChangeInfoList.clear();

        int delta = getDelta(dateChangeJob);

        int oldSchoolyear;
        int newSchoolyear;

        // For delta > 0 the index walks from the newest year down while i - delta >= 0; with five
        // years (0..4) and delta 2 the pairs are 2->4, 1->3, 0->2. For delta <= 0 it walks up
        // while i - delta < size; with delta -1 the pairs are 1->0, 2->1, 3->2, 4->3, and delta 0
        // maps every year onto itself.
        if (delta > 0) {
            for (int i = schuljahre.size() - 1; i - delta >= 0; i--) {
                oldSchoolyear = i - delta;
                newSchoolyear = i;

                getDateChangeInfoFromDataBase(dateChangeJob, oldSchoolyear, newSchoolyear);
            }
        } else {
            for (int i = 0; i - delta < schuljahre.size(); i++) {
                oldSchoolyear = i - delta;
                newSchoolyear = i;

                getDateChangeInfoFromDataBase(dateChangeJob, oldSchoolyear, newSchoolyear);
            }
        }

    }

    /**
     * Liest die IDs aller Datensaetze des alten Schuljahres und merkt sie fuer
     * das neue Schuljahr vor.
     * 
     * @param dateChangeJob
     *            Job mit dem Tabellennamen.
     * @param oldSchoolYear
     *            Index des alten Schuljahres.
     * @param newSchoolyear
     *            Index des neuen Schuljahres.
     * @throws SQLException
     */
    private void getDateChangeInfoFromDataBase(DateChangeJob dateChangeJob, int oldSchoolYear, int newSchoolyear) throws SQLException {
        // Every record of the old year is noted with the ID of the new year; all pairs are read
        // before changeSchuljahrNeu updates anything, so a record moved once is never picked up
        // again.
        String query = "SELECT ID FROM " + dateChangeJob.getEntity() + " WHERE SCHULJAHR_ID = '" + schuljahre.get(oldSchoolYear).getId() + "'";
        Connection connection = DatabaseAccess.getActiveDatabase(false).getConnection();
        Statement statement = connection.createStatement();
        ResultSet resultSet = statement.executeQuery(query);
        while (resultSet.next()) {
            String id = resultSet.getString(1);
            schuljahrChangeInfoList.add(new SchuljahrChangeInfo(id, schuljahre.get(newSchoolyear).getId()));
        }
        resultSet.close();
        statement.close();
    }

    /**
     * Korrigiert die Referenzen der Kalendertage auf Schule/Schuljahr bzw.
     * loescht sie, wenn es kein passendes Ziel gibt.
     * 
     * @param dateChangeJob
     *            Job, aus dem das Delta gelesen wird.
     * @throws SQLException
     */
    private void correctCalendar(DateChangeJob dateChangeJob) throws SQLException {
        // Each school-school-year entry either gets its calendar days repointed to its correct
        // value or, when that value is null, loses its calendar days and their appointments.
        int delta = getDelta(dateChangeJob);

        Log.outColor("Korrigiere Referenzen svp_kalendertag.schule_schuljahr_id... ", LogLevel.useful, new Color(0, 100, 0));

        // The fourth column fetches the school number of the linked school through a subquery,
        // used only for the progress label.
        String query = "select "
                + "ssj.ID, ssj.SCHULE_STAMM_ID, ssj.SCHULJAHR_ID,"
                + "(select schulnummer from svp_schule_stamm sst where sst.id = ssj.schule_stamm_id)"
                + " from SVP_SCHULE_SCHULJAHR ssj";

        Connection connection = DatabaseAccess.getActiveDatabase(false).getConnection();
        Statement statement = connection.createStatement();
        ResultSet resultSet = statement.executeQuery(query);

        SchuleSchuljahrList ssjlist = new SchuleSchuljahrList();

        while (resultSet.next()) {
            String id = resultSet.getString(1);
            String schule_stamm_id = resultSet.getString(2);
            String schuljahr_id = resultSet.getString(3);
            String schulnummer = resultSet.getString(4);

            SchuleSchuljahrInfo ssji = new SchuleSchuljahrInfo(id, schuljahr_id, schule_stamm_id, schulnummer);
            ssjlist.add(ssji);
        }

        resultSet.close();
        statement.close();

        // Correct values are assigned from the delta before the list is sorted; an entry left with
        // a null correct value has its calendar days deleted below.
        ssjlist.determineCorrectValues(delta);

        // Sorted ascending by the year parsed in SchuleSchuljahrInfo.
        Collections.sort(ssjlist);

        int i = 0;
        int increment = 1;
        int endIndex = ssjlist.size();

        // For delta >= 0 the sorted list is walked from the first entry forward; for delta < 0
        // from the last backward, e.g. with three entries the indexes are 2, 1, 0 and the loop
        // stops at -1.
        if (delta < 0) {
            i = endIndex - 1;
            increment = -1;
            endIndex = -1;
        }

        Log.setProgressBarMaximum(ssjlist.size());
        SchuleSchuljahrInfo ssji;
        int n = 0;
        try {

            do {
                ssji = ssjlist.get(i);

                // The label shows the year as "2014/15"; the second part is (year + 1) % 100 with
                // no leading zero, so 2099 gives "2099/0".
                Log.setProgressBarValue(n, "Schule " + ssji.getSchulnummer() + ", Schuljahr " + ssji.getSchuljahr() + "/"
                        + ((ssji.getSchuljahr() + 1) % 100));
                connection = DatabaseAccess.getActiveDatabase(false).getConnection();
                statement = connection.createStatement();
                // Without a target, the appointments are deleted before the calendar days, because
                // their subquery finds the days through SCHULE_SCHULJAHR_ID and would match
                // nothing once the days are gone.
                if (ssji.getCorrectValue() != null) {

                    query = "UPDATE SVP_KALENDERTAG " +
                            "SET SCHULE_SCHULJAHR_ID = '" + ssji.getCorrectValue().getId() + "' " +
                            "WHERE SCHULE_SCHULJAHR_ID = '" + ssji.getId() + "'";
                    statement.executeUpdate(query);
                } else {
                    String query1 = "DELETE FROM SVP_TERMIN WHERE KALENDERTAG_ID IN (SELECT ID FROM SVP_KALENDERTAG WHERE SCHULE_SCHULJAHR_ID = '"
                            + ssji.getId() + "')";
                    String query2 = "DELETE FROM SVP_KALENDERTAG WHERE SCHULE_SCHULJAHR_ID = '" + ssji.getId() + "'";
                    statement.executeUpdate(query1);
                    statement.executeUpdate(query2);

                }

                statement.close();

                i = i + increment;
                n++;

            } while ((i != endIndex));
        } catch (Exception ex) {
            // Any failure ends the loop for the remaining entries; it is only logged, so "fertig."
            // is still printed.
            Log.outl("ChangeDatesWorker.correctCalendar: " + ex.toString(), LogLevel.error);
        }

        Log.outlColor("fertig.", LogLevel.useful, new Color(0, 100, 0));
    }

    /**
     * Loescht die Datensaetze der herausfallenden Schuljahre und verschiebt die
     * uebrigen auf das neue Schuljahr.
     * 
     * @param dateChangeJob
     *            Job mit dem Tabellennamen.
     * @throws SQLException
     */
    private void changeSchuljahrNeu(DateChangeJob dateChangeJob) throws SQLException {

        // First the records of the years that drop out are deleted: the newest |delta| years for
        // delta > 0, the oldest for delta < 0. With years 2014..2018 and delta 2, 2018 and 2017
        // are deleted, then 2016->2018, 2015->2017 and 2014->2016 are remapped, leaving 2014
        // empty.
        int delta = getDelta(dateChangeJob);
        String deleteQuery = "";
        Statement statement = null;
        Connection connection = null;
        for (int i = 0; i < Math.abs(delta); i++) {
            if (delta > 0) {
                deleteQuery = "DELETE FROM " + dateChangeJob.getEntity() + " WHERE SCHULJAHR_ID = " +
                        "'" + schuljahre.get(schuljahre.size() - 1 - i).getId() + "'";
            } else {
                deleteQuery = "DELETE FROM " + dateChangeJob.getEntity() + " WHERE SCHULJAHR_ID = " +
                        "'" + schuljahre.get(i).getId() + "'";
            }
            connection = DatabaseAccess.getActiveDatabase(false).getConnection();
            statement = connection.createStatement();

            statement.executeUpdate(deleteQuery);
            statement.close();
        }

        // Pairs are collected only after the deletes, so records of the dropped years are not
        // remapped.
        getSchuljahrChangeInfo(dateChangeJob);

        Log.setProgressBarMaximum(schuljahrChangeInfoList.size());
        for (int i = 0; i < schuljahrChangeInfoList.size(); i++) {

            SchuljahrChangeInfo info = schuljahrChangeInfoList.get(i);

            String query = "UPDATE " + dateChangeJob.getEntity() + " SET SCHULJAHR_ID = '" + info.getNewSchoolYear() + "' "
                    + "WHERE ID = '" + info.getId() + "'";

            statement = connection.createStatement();
            statement.executeUpdate(query);
            statement.close();

            // The progress bar is updated only on every tenth record (0, 10, 20, ...).
            if (i % 10 == 0) {
                Log.setProgressBarValue(i, "aendere Datensatz " + i + " von " + schuljahrChangeInfoList.size() + ".");
            }
        }
        // A maximum of 0 resets the progress bar once the job is done.
        Log.setProgressBarMaximum(0);
        Log.outColor(schuljahrChangeInfoList.size() + " Datensaetze geaendert", LogLevel.useful, new Color(0, 125, 0));
    }

    /**
     * Liest die Anzahl der zu lesenden Datensaetze ein.
     * 
     * @param dateChangeJob
     *            Job mit dem Tabellennamen.
     * @return Anzahl der Datensaetze.
     * @throws SQLException
     */
    private int getCount(DateChangeJob dateChangeJob) throws SQLException {

        // Also clears dateInfos as a side effect before the count is returned.
        String query = "SELECT COUNT(*) FROM " + dateChangeJob.getEntity();
        Connection connection = DatabaseAccess.getActiveDatabase(false).getConnection();
        Statement statement = connection.createStatement();
        ResultSet resultSet = statement.executeQuery(query);

        dateInfos.clear();

        // COUNT(*) always yields exactly one row, so a single next() is enough.
        resultSet.next();
        String s = resultSet.getString(1);
        int ret = Integer.parseInt(s);
        resultSet.close();
        statement.close();

        return ret;
    }

    /**
     * Liest die Daten(ID, Datum) aus der Datenbank ein.
     * 
     * @param dateChangeJob
     *            Job mit Tabellen- und Spaltenname.
     * @throws SQLException
     *             Wenn Datenbankverbindungsfehler.
     */
    private void readDateInfo(DateChangeJob dateChangeJob) throws SQLException {

        getCount(dateChangeJob);

        // The value is read with getString whatever the column type; a NULL value stays null and
        // is skipped in changeDateInfo.
        String query = "SELECT ID," + dateChangeJob.getAttribute() + " FROM " + dateChangeJob.getEntity();

        Connection connection = DatabaseAccess.getActiveDatabase(false).getConnection();
        Statement statement = connection.createStatement();
        ResultSet resultSet = statement.executeQuery(query);

        dateInfos.clear();

        while (resultSet.next()) {
            String id = resultSet.getString(1);
            String date = resultSet.getString(2);

            dateInfos.add(new DateInfo(date, id));
        }

        Log.out(dateInfos.size() + " Datensaetze gelesen... ", LogLevel.useful);

        resultSet.close();
        statement.close();
    }

    /**
     * Liest die Schuljahre in einer Liste ein (Id). Kuerzt das Schuljahr auf die
     * 4-stellige Struktur.
     */
    private void getSchuljahre() throws SQLException {

        Log.outColor("Hole Schuljahre: ", LogLevel.useful, Color.blue);

        String query = "SELECT ID, KURZFORM FROM SVP_WL_SCHULJAHR";

        Connection connection = DatabaseAccess.getActiveDatabase(false).getConnection();

        Statement statement = connection.createStatement();
        ResultSet resultSet = statement.executeQuery(query);

        schuljahre.clear();

        while (resultSet.next()) {
            String id = resultSet.getString(1);
            String schuljahr = resultSet.getString(2);

            // Only seven-character short forms are kept, so other school years are neither targets
            // nor deleted by the SCHULJAHR_ID remapping.
            if (schuljahr.length() == 7) {
                schuljahr = schuljahr.substring(0, 4); // 2014/15 -> 2014
                schuljahre.add(new Schuljahr(id, schuljahr));
                Log.out(schuljahr + ", ", LogLevel.useful);
            }
        }
        Log.outl("\n", LogLevel.useful);

        // The index offsets used by the remapping depend on this order.
        Collections.sort(schuljahre);
        resultSet.close();
        statement.close();
    }

    /**
     * Erhoeht/Erniedrigt das Datum in allen Datensaetzen.
     * 
     * @param dateChangeJob
     *            Job mit Tabellen- und Spaltenname.
     * @throws SQLException
     *             Wenn Datenbankverbindungsfehler.
     */
    private void changeDateInfo(DateChangeJob dateChangeJob) throws SQLException {
        int n = dateInfos.size();

        Log.setProgressBarMaximum(n);

        int delta = getDelta(dateChangeJob);

        int i = 1;

        int changed = 0;
        for (DateInfo di : dateInfos) {
            String date = di.getDate();

            // Datum eventuell null oder leer (PKZ)
            if (date != null) {
                String newDate = date;

                String quotation = "'";
                // Integer columns are written unquoted and shifted as plain numbers, e.g. "2014"
                // with delta -1 becomes "2013"; empty or non-numeric values stay unchanged and so
                // produce no update.
                if (dateChangeJob.isIntegerAttribute()) {
                    quotation = "";
                    if (!date.isEmpty()) {
                        try {
                            int newDateInt = Integer.parseInt(date);
                            newDate = "" + (newDateInt + delta);
                        } catch (NumberFormatException ex) {
                        }
                    }
                } else if (dateChangeJob.getAttribute().compareToIgnoreCase("pkz") == 0 ||
                        dateChangeJob.getAttribute().compareToIgnoreCase("pkz_wunsch") == 0) {

                    // Both PKZ column names go through changePKZ, which rebuilds the check digit.
                    newDate = changePKZ(delta, date);

                    Log.out("PKZ " + date + " -> " + newDate, LogLevel.trace);
                } else {
                    newDate = changeDateString(delta, date);
                }

                // An UPDATE is sent only when the new value differs (case-insensitively), so
                // unchanged records cost no statement.
                if (date.compareToIgnoreCase(newDate) != 0) {
                    // Datumsaenderung wirklich durchfuehren, wenn
                    // sie
                    // notwendig.
                    String query = "UPDATE " + dateChangeJob.getEntity() + " SET " + dateChangeJob.getAttribute() + " = " + quotation + newDate
                            + quotation + " WHERE ID = '" + di.getId() + "'";

                    Connection connection = DatabaseAccess.getActiveDatabase(false).getConnection();
                    Statement statement = connection.createStatement();
                    statement.executeUpdate(query);

                    statement.close();

                    changed++;
                }

            }
            Log.setProgressBarValue(i, i + " Datensaetze geaendert.");
            i++;
        }

        Log.setProgressBarMaximum(0);
        Log.outColor(changed + " Datensaetze geaendert", LogLevel.useful, new Color(0, 125, 0));
    }

    // Gewichtungstabelle fuer die Pruefziffer der PKZ (Zeile = Stelle, Spalte = Ziffer)
    private static int[][] pkzGewichte = {

            { 0, 1, 2, 6, 3, 7, 4, 8, 5, 9 },
            { 0, 1, 9, 7, 5, 3, 8, 6, 4, 2 },
            { 0, 1, 2, 4, 6, 8, 3, 5, 7, 9 },
            { 0, 1, 9, 8, 7, 6, 5, 4, 3, 2 },
            { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9 },
            { 0, 1, 9, 5, 8, 4, 7, 3, 6, 2 },
            { 0, 1, 2, 6, 3, 7, 4, 8, 5, 9 },
            { 0, 1, 9, 7, 5, 3, 8, 6, 4, 2 }

    };

    /**
     * Only nine-character values not starting with a space are changed: two prefix characters,
     * day, month, two-digit year, check digit; anything else is returned as is. The old check
     * digit is only logged on mismatch, and the new one is always recomputed. Any non-digit throws
     * NumberFormatException, which ends the current job in doInForeground's per-job catch.
     */
    public static String changePKZ(int delta, String oldPKZ) {
        String newDate = oldPKZ;

        if (oldPKZ.length() == 9 && oldPKZ.charAt(0) != ' ') {
            String lfdNr = oldPKZ.substring(0, 2);
            String day = oldPKZ.substring(2, 4);
            String month = oldPKZ.substring(4, 6);
            String year = oldPKZ.substring(6, 8);

            int pz = getPruefziffer(oldPKZ.substring(0, 8));
            if (pz != Integer.parseInt(oldPKZ.substring(8, 9))) {
                Log.outl("Falsche Pr\u00FCfziffer: " + oldPKZ + "; " + pz, LogLevel.error);
            }

            int iYear = Integer.parseInt(year);

            // February 29 first becomes 28, and February 28 then becomes 29 if (year + delta) % 4
            // == 0; e.g. "28", "02", "15" with delta 1 becomes "29", "02", "16".
            if (month.compareTo("02") == 0 && day.compareTo("29") == 0)
                day = "28";

            if (month.compareTo("02") == 0 && day.compareTo("28") == 0)
                if ((iYear + delta) % 4 == 0)
                    day = "29";

            // Jahr bleibt zweistellig
            newDate = lfdNr + day + month + String.format("%02d", ((iYear + delta) % 100 + 100) % 100);

            newDate = newDate + getPruefziffer(newDate);

        }
        return newDate;

    }

    /**
     * Erstellt ein neues Datum.
     * 
     * @param delta
     *            wievielte erhoeht/erniedrigt werden.
     * @param date
     *            altes Datum zur Formatanalyse.
     * @return neues Datum.
     */
    public String changeDateString(int delta, String date) {
        // A value needs at least four leading year digits; for longer values the month is taken
        // from characters 5-7 and the day from 8-10, following the "YYYY-MM-DD" layout, with the
        // same February rule as changePKZ. Example: "2015-02-28 00:00:00.0" with delta 1 becomes
        // "2016-02-29 00:00:00.0". Shorter values are returned unchanged.
        String newDate = date;
        if (date.length() >= 4) {
            String year = date.substring(0, 4);
            int iyear = Integer.parseInt(year);
            String newYear = "" + (iyear + delta);
            newDate = newYear;

            if (date.length() > 4) {
                String month = date.substring(5, 7);
                String day = date.substring(8, 10);

                if (month.compareTo("02") == 0 && day.compareTo("29") == 0)
                    day = "28";

                if (month.compareTo("02") == 0 && day.compareTo("28") == 0)
                    if ((iyear + delta) % 4 == 0)
                        day = "29";

                newDate += "-" + month + "-" + day;
            }

            // The rest after the rebuilt prefix (4 or 10 characters for a four-digit year), such
            // as a time part, is appended unchanged.
            String tail = date.substring(newDate.length());
            newDate = newDate + tail;
        }
        return newDate;
    }

    /**
     * Each of the first eight digits selects a weight by its position and value, and the weights
     * are summed; the check digit is the distance to the next multiple of 10, with 10 mapped to 0.
     * A sum of 37 gives (3 + 1) * 10 - 37 = 3, and a sum of 40 gives 10, hence 0.
     */
    public static int getPruefziffer(String PKZAnfang) {
        int summe = 0;
        int ziffer = 0;
        int pruefziffer = 0;

        for (int stelle = 1; stelle <= 8; stelle++) {
            ziffer = Integer.parseInt(PKZAnfang.substring(stelle - 1, stelle));
            summe += pkzGewichte[stelle - 1][ziffer];
        }

        pruefziffer = (summe / 10 + 1) * 10 - summe;
        if (pruefziffer == 10)
            pruefziffer = 0;
        return pruefziffer;
    }

    private int getDelta(DateChangeJob dateChangeJob) {
        return (globalDelta != 0) ? globalDelta : dateChangeJob.getDeltaInt();
    }

}
