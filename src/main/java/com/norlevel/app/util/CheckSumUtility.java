package com.norlevel.app.util;

public class CheckSumUtility {

    /**
     * Shared mutable counters, 0 until assigned.
     */
    public static int   Calender,  EvalBenchmark, EvaluationTools;

}
