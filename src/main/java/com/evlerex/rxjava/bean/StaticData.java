/*
 * Holds the population and event figures of an area. The person counts are grouped by residence
 * category, and the event counts by handling state.
 */
package com.evlerex.rxjava.bean;

/**
 * Population and event figures of an area and everything below it.
 */
public class StaticData {
    private String areaName;
    private PersonListBean personList;
    private StateNumsBean stateNums;

    public String getAreaName() {
        return areaName;
    }

    /**
     * The only setter, so a caller can replace the displayed area name while the counts stay as
     * parsed.
     */
    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }

    public PersonListBean getPersonList() {
        return personList;
    }

    public StateNumsBean getStateNums() {
        return stateNums;
    }

    /**
     * Person counts per category. Each is an int, so a count missing from the JSON stays 0.
     */
    public static class PersonListBean {
        private int householdNum;
        private int floatingNum;
        private int leftbehindNum;
        private int overseasNum;
        private int realNum;

        public int getHouseholdNum() {
            return householdNum;
        }

        public int getFloatingNum() {
            return floatingNum;
        }

        public int getLeftbehindNum() {
            return leftbehindNum;
        }

        public int getOverseasNum() {
            return overseasNum;
        }

        public int getRealNum() {
            return realNum;
        }
    }

    /**
     * Event counts per handling state: ended, in progress and waiting. For example, 3, 2 and 5
     * mean 10 events in these three states.
     */
    public static class StateNumsBean {
        private int endNum;
        private int handlingNum;
        private int waitHandleNum;

        public int getEndNum() {
            return endNum;
        }

        public int getHandlingNum() {
            return handlingNum;
        }

        public int getWaitHandleNum() {
            return waitHandleNum;
        }
    }
}
