/*
 * Carries an event through EventBus as an int tag, a list position and up to two untyped objects.
 * The constructors fill different combinations of these and leave the rest at 0 or null, and only
 * position can be changed afterwards.
 */
package com.pribenia.codee.maker.entity.event;

/**
 * EventBus使用的javabean
 */
public class EventBusBean
{
    /**
     * Receivers compare this with constants such as those in EventTagConfig to tell which event
     * arrived.
     */
    private int tag; //事件执行类型
    private int position; //列表选中项
    /**
     * Untyped, so each receiver must cast to the type the sender used for that tag.
     */
    private Object object1; //存放对象1
    private Object object2; //存放对象2

    public Object getObject1()
    {
        return object1;
    }

    public Object getObject2()
    {
        return object2;
    }

    public int getPosition()
    {
        return position;
    }

    public int getTag()
    {
        return tag;
    }

    public void setPosition(int position)
    {
        this.position = position;
    }

    public EventBusBean(int tag)
    {
        this.tag = tag;
    }

    public EventBusBean(int tag, int position, Object object1)
    {
        this.tag = tag;
        this.position = position;
        this.object1 = object1;
    }

    public EventBusBean(int tag, int position, Object object1, Object object2)
    {
        this.tag = tag;
        this.position = position;
        this.object1 = object1;
        this.object2 = object2;
    }

    public EventBusBean(int tag, int position)
    {
        this.tag = tag;
        this.position = position;
    }

    public EventBusBean(int tag, Object object1)
    {
        this.tag = tag;
        this.object1 = object1;
    }

    public EventBusBean(int tag, Object object1, Object object2)
    {
        this.tag = tag;
        this.object1 = object1;
        this.object2 = object2;
    }

}
