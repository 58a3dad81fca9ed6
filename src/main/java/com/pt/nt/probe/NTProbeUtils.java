/*
 * Computes summary statistics over per-packet delays and records parameter-check failures on a
 * report. processVarations and processDelays both return {average, minimum, maximum, standard
 * deviation}. The first works on differences between consecutive delays and the second on the
 * delays themselves. valid_parameter checks a value against optional bounds; on failure it marks
 * the report failed and appends a message through addError.
 */
package com.pt.nt.probe;

import com.hongganju.communication.data.reportData.nt.NTReportDataBase;

import java.util.ArrayList;
import java.util.List;

public class NTProbeUtils {

    /**
     * Each variation is |delays[i] - delays[i-1]|, so n delays give n - 1 variations, and fewer
     * than two give all zeros. The deviation divides by n - 2; two delays give 0. For 10, 14, 11:
     * variations 4 and 3, min 3, max 4, average 3.5, deviation sqrt(0.5 / 1) ≈ 0.707.
     */
    public static float[] processVarations(List<Integer> delays) {
        int arrived_packet = delays.size();
        float maxDelayVaration = Float.MIN_VALUE;
        float minDelayVaration = Float.MAX_VALUE;
        float avgDelayVaration;
        float stdDelayVaration;
        float total_varation = 0.0f;
        long varation;
        List<Long> varations = new ArrayList<Long>();

        if (1 == arrived_packet || 0 == arrived_packet) {
            avgDelayVaration = 0.0f;
            maxDelayVaration = 0.0f;
            minDelayVaration = 0.0f;
            stdDelayVaration = 0.0f;
        } else {
            for (int i = 1; i < arrived_packet; i++) {
                varation = java.lang.Math.abs(delays.get(i) - delays.get(i - 1));
                varations.add(varation);
                if (varation < minDelayVaration) {
                    minDelayVaration = varation;
                }
                if (varation > maxDelayVaration) {
                    maxDelayVaration = varation;
                }
                total_varation += varation;
            }
            avgDelayVaration = total_varation / (arrived_packet - 1);

            if (arrived_packet == 2) {
                stdDelayVaration = 0.0f;
            } else {
                float sum = 0.0f;
                for (int i = 0; i < (arrived_packet - 1); i++) {
                    sum += Math.pow(varations.get(i) - avgDelayVaration, 2);
                }
                stdDelayVaration = (float) Math.sqrt(sum / (arrived_packet - 2));
            }

        }

        float[] ret = { avgDelayVaration, minDelayVaration, maxDelayVaration,
                stdDelayVaration };
        return ret;
    }

    /**
     * Min and max start at the long extremes, so the first delay replaces both; the deviation
     * divides by the count itself. For 10, 20, 30: min 10, max 30, average 20, deviation sqrt(200
     * / 3) ≈ 8.165. An empty list gives all zeros.
     */
    public static float[] processDelays(List<Integer> delays) {
        float min_delay = Long.MAX_VALUE;
        float avg_delay;
        float max_delay = Long.MIN_VALUE;
        float std_delay;
        Long sum = 0L;

        if (delays.size() == 0) {
            avg_delay = 0.0f;
            min_delay = 0.0f;
            max_delay = 0.0f;
            std_delay = 0.0f;
        } else {
            for (int i = 0; i < delays.size(); i++) {
                Integer delay = delays.get(i);
                if (min_delay > delay)
                    min_delay = delay;
                if (max_delay < delay)
                    max_delay = delay;

                sum += delay;
            }
            avg_delay = (float) sum / delays.size();
            std_delay = 0.0f;
            if (1 == delays.size()) {
                std_delay = 0.0f;
            } else {
                float squares = 0.0f;
                for (int i = 0; i < delays.size(); i++) {
                    squares += Math.pow(delays.get(i) - avg_delay, 2);
                }
                std_delay = (float) Math.sqrt(squares / delays.size());
            }

        }
        float[] ret = { avg_delay, min_delay, max_delay, std_delay };

        return ret;
    }

    public static void addError(NTReportDataBase report, String string) {
        // A missing description, or the literal text "null", is first replaced by a fixed header,
        // so errors accumulate below it, one per line.
        if (report.getErrorDescription() == null
                || report.getErrorDescription().equals("null"))
            report.setErrorDescription("task参数检查不正确：");

        String err = report.getErrorDescription() + "\n" + string;
        report.setErrorDescription(err);
    }

    public static void valid_parameter(Integer value, Integer min, Integer max,
            NTReportDataBase report, String errMsg) {
        // Checks run in the order null, below min, above max, and only the first failure is
        // recorded. A null bound is skipped, and a passing value leaves the report untouched.
        if (value == null) {
            report.setTestResult(NTReportDataBase.TEST_FAIL);
            addError(report, errMsg + "参数不能为空");
        } else if (min != null && value < min) {
            report.setTestResult(NTReportDataBase.TEST_FAIL);
            addError(report, errMsg + "参数不能小于最小值" + min);
        } else if (max != null && value > max) {
            report.setTestResult(NTReportDataBase.TEST_FAIL);
            addError(report, errMsg + "参数不能大于最大值" + max);
        }
    }
}
