/*
 * One delivery address as plain fields; every setter but setId stores its argument unchanged,
 * nulls included.
 */
package com.gardatra.egou.entity;

public class UserAddress {

    /**
     * Reads 0 until a non-null id is set, so 0 cannot be told apart from a missing id.
     */
    private long id;

    private String tel;

    private String consignee;

    /**
     * Province, city and district are separate fields; join them with address when a one-line form
     * is needed.
     */
    private String province;

    private String city;

    private String district;

    private String address;

    /**
     * An int stored as given; this class attaches no meaning to its values.
     */
    private int gender;

    public long getId() {
        return id;
    }

    /**
     * A null id (not a number in the answer) keeps 0.
     */
    public void setId(Long id) {
        if (id != null) {
            this.id = id;
        }
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getConsignee() {
        return consignee;
    }

    public void setConsignee(String consignee) {
        this.consignee = consignee;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }
}
