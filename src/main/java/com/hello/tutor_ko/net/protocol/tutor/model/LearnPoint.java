/*
 * Holds the point and coin from one learning result. Only setters exist, and both values start at
 * 0.
 */
package com.hello.tutor_ko.net.protocol.tutor.model;

/**
 * 학습 결과 전송으로 얻은 포인트와 코인 (get_point, get_coin).
 */
public class LearnPoint {

    private int point;
    private int coin;

    public void setPoint(int point) { this.point = point; }

    public void setCoin(int coin) { this.coin = coin; }
}
