/*
 * Checks the passenger list for one order: more than 9 passengers fails. Otherwise type 0 counts
 * as an adult and type 1 as a child, and the children may number at most twice the adults. Other
 * types are not counted, and an empty list passes.
 */
package com.quavitia.plane2.module.verify;

import com.quavitia.plane2.bean.PlanePassenger2;

import java.util.List;

public class PassengerRatioVerifier implements Validator<List<? extends PlanePassenger2>>
{
    private String message = "";

    @Override
    public boolean validate(List<? extends PlanePassenger2> list)
    {
        boolean valid = false;
        if(list.size()>9)
        {
            message = "同一订单仅支持9位乘客";
        }
        else
        {
            int adultCount = 0;
            int childCount = 0;

            for(PlanePassenger2 passenger : list)
            {
                if(passenger.getType() == 0)
                {
                    adultCount++;
                }
                else if(passenger.getType() == 1)
                {
                    childCount++;
                }
            }
            // Example: 1 adult with 3 children gives 3 > 2 and fails; with 2 children it passes.
            if(childCount>2*adultCount)
            {
                message = "抱歉，儿童必须在成人陪同下登机，每一位18周岁以上的成人乘客最多带两名儿童乘客登机。";
            }
            else
            {
                valid = true;
            }
        }
        return valid;
    }

    @Override
    public String getErrorMessage()
    {
        return message;
    }
}
