/*
 * One mall service with its prices, trial offers and optional promotion, as getServices parses it.
 * Identity is the int id alone, and hashCode returns that id. setId is the only setter, so a
 * caller can build a bare Service holding just an id and find the matching entry in a list or set
 * through equals.
 */
package com.caldario.epaper.modules.me.bean;

import com.caldario.mobilelib.bean.BaseBean;

import java.util.List;

/**
 * A service of the mall. sign: 0 by period, 1 bought once for good, 3 free to get. Two services
 * are equal when their ids are.
 */
public class Service extends BaseBean {
    private static final long serialVersionUID = 1L;

    private int id;
    private String name;
    private String logo;
    private String desc;
    private int sign;
    private int buycount;
    private String period;
    private List<Price> price;
    private List<Trial> trial;
    private Promotion promotion;

    /**
     * Together with setId, this lets a caller make a key-only instance; every other field then
     * stays null, 0 or false.
     */
    public Service() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public String getLogo() {
        return logo;
    }

    public String getDesc() {
        return desc;
    }

    public int getSign() {
        return sign;
    }

    /** How many users bought it. */
    public int getBuycount() {
        return buycount;
    }

    public String getPeriod() {
        return period;
    }

    public List<Price> getPrice() {
        return price;
    }

    public List<Trial> getTrial() {
        return trial;
    }

    /** The running promotion, or null. */
    public Promotion getPromotion() {
        return promotion;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        return o instanceof Service && ((Service) o).id == id;
    }

    @Override
    public int hashCode() {
        return id;
    }
}
