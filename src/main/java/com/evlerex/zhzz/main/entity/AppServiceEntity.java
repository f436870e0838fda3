/*
 * Gives one role's service grid as named sections, each listing its services by numeric id and
 * display name; there are only getters, so every value comes from parsing the raw file.
 */
package com.evlerex.zhzz.main.entity;

import java.util.List;

/**
 * The sectioned service grid of one role, read from R.raw.*_app_service.
 */
public class AppServiceEntity {

    private List<SectionListBean> sectionList;

    public List<SectionListBean> getSectionList() {
        return sectionList;
    }

    public static class SectionListBean {

        private String sectionName;
        private List<ServiceListBean> serviceList;

        public String getSectionName() {
            return sectionName;
        }

        public List<ServiceListBean> getServiceList() {
            return serviceList;
        }

        public static class ServiceListBean {

            /**
             * As an int, this is 0 unless the parsed data sets it.
             */
            private int serviceId;
            private String serviceName;

            public String getServiceName() {
                return serviceName;
            }

            public int getServiceId() {
                return serviceId;
            }
        }
    }
}
