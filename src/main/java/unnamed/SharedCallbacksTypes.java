/*
 * Declares empty classes, holder classes that each build and expose one instance through a static
 * field, a registry that maps a Class to an object, a holder that pairs a container with options,
 * and an Executor wrapper. Each holder's instance is created when its class is initialized, on the
 * first read of its static field, and keeps the same identity after that. EncoderRegistry fills
 * its map only through a, in call order. The only shared state is those static fields and the
 * registry's map. LoggingExecutor passes each task to its delegate inside a wrapper that logs and
 * swallows any Exception the task throws.
 */
package unnamed;

import android.util.Log;

import java.util.LinkedHashMap;
import java.util.concurrent.Executor;

// Types used by SharedCallbacks: the encoder registry, the module version policy and the executor.
// Types used by SharedCallbacks: the encoder registry, the component loader and the executor.
// The message classes that have a registered encoder.
final class wr1 {}
/**
 * Like every class in this run down to kw1, it has no fields, methods or explicit constructor, so
 * it carries no state and only its identity as a type matters; two of these classes are distinct
 * keys even though their bodies are identical.
 */
final class et1 {}
final class vw1 {}
final class xr1 {}
final class cs1 {}
final class yr1 {}
final class zr1 {}
final class gq1 {}
final class hj {}
final class kr1 {}
final class av1 {}
final class fq1 {}
final class eq1 {}
final class kt1 {}
final class tx1 {}
final class gr1 {}
final class er1 {}
final class lt1 {}
final class xu1 {}
final class yu1 {}
final class wu1 {}
final class gs1 {}
final class sx1 {}
final class hs1 {}
final class tt1 {}
final class wt1 {}
final class vt1 {}
final class ut1 {}
final class iu1 {}
final class ju1 {}
final class lu1 {}
final class ku1 {}
final class fs1 {}
final class us0 {}
final class mu1 {}
final class z80 {}
final class nu1 {}
final class wu0 {}
final class qu1 {}
final class hu1 {}
final class or1 {}
final class cu1 {}
final class bu1 {}
final class gu1 {}
final class zu1 {}
final class bx1 {}
final class qp1 {}
final class op1 {}
final class np1 {}
final class pp1 {}
final class sp1 {}
final class rp1 {}
final class tp1 {}
final class up1 {}
final class vp1 {}
final class zp1 {}
final class aq1 {}
final class tc1 {}
final class wc1 {}
final class uc1 {}
final class mr1 {}
final class hq1 {}
final class y91 {}
final class w91 {}
final class cr1 {}
final class ia1 {}
final class ba1 {}
final class xa1 {}
final class wa1 {}
final class ka1 {}
final class ja1 {}
final class fb1 {}
final class eb1 {}
final class lb1 {}
final class kb1 {}
final class oc1 {}
final class j3 {}
final class ob1 {}
final class nb1 {}
final class ac1 {}
final class pb1 {}
final class mx1 {}
final class cx1 {}
final class ix1 {}
final class hx1 {}
final class ex1 {}
final class lx1 {}
final class kx1 {}
final class nx1 {}
final class gx1 {}
final class rx1 {}
final class qx1 {}
final class px1 {}
final class cv1 {}
final class lr1 {}
final class pr1 {}
final class mp1 {}
final class hr1 {}
final class nr1 {}
final class dr1 {}
final class jq1 {}
final class kq1 {}
final class iq1 {}
final class lq1 {}
final class at1 {}
final class rc1 {}
final class z50 {}
final class es1 {}
final class ds1 {}
final class t91 {}
final class yw1 {}
final class ax1 {}
final class zw1 {}
final class lp1 {}
final class dq1 {}
final class cq1 {}
final class bq1 {}
final class ht1 {}
final class jt1 {}
final class it1 {}
final class va1 {}
final class ua1 {}
final class mt1 {}
final class pt1 {}
final class nt1 {}
final class ot1 {}
final class ab1 {}
final class ya1 {}
final class jw1 {}
final class fw1 {}
final class ww1 {}
final class xw1 {}
final class xt1 {}
final class au1 {}
final class yt1 {}
final class zt1 {}
final class jr1 {}
final class ib1 {}
final class hb1 {}
final class ir1 {}
final class fr1 {}
final class qt1 {}
final class st1 {}
final class rt1 {}
final class cb1 {}
final class bb1 {}
final class us1 {}
final class vs1 {}
final class ws1 {}
final class qa1 {}
final class oa1 {}
final class ss1 {}
final class ts1 {}
final class ac0 {}
final class na1 {}
final class ma1 {}
final class xs1 {}
final class ys1 {}
final class zs1 {}
final class ta1 {}
final class ra1 {}
final class dw1 {}
final class cw1 {}
final class qr1 {}
final class sr1 {}
final class rr1 {}
final class tr1 {}
final class ru1 {}
final class su1 {}
final class kc1 {}
final class ic1 {}
final class ow1 {}
final class ou1 {}
final class pu1 {}
final class gc1 {}
final class dc1 {}
final class ew1 {}
final class rs1 {}
final class qs1 {}
final class ns1 {}
final class ms1 {}
final class os1 {}
final class ps1 {}
final class ls1 {}
final class is1 {}
final class ks1 {}
final class js1 {}
final class ft1 {}
final class xq1 {}
final class gt1 {}
final class tq1 {}
final class br1 {}
final class bv1 {}
final class sq1 {}
final class rq1 {}
final class tu1 {}
final class tw1 {}
final class vu1 {}
final class uu1 {}
final class qw1 {}
final class h3 {}
final class lc1 {}
final class rw1 {}
final class qq1 {}
final class pq1 {}
final class oq1 {}
final class nq1 {}
final class mq1 {}
final class zv1 {}
final class bw1 {}
final class ov1 {}
final class sv1 {}
final class pv1 {}
final class wv1 {}
final class tv1 {}
final class yv1 {}
final class xv1 {}
final class rv1 {}
final class qv1 {}
final class vv1 {}
final class uv1 {}
final class nv1 {}
final class mv1 {}
final class lv1 {}
final class iv1 {}
final class kv1 {}
final class jv1 {}
final class fv1 {}
final class hv1 {}
final class gv1 {}
final class lw1 {}
final class nw1 {}
final class mw1 {}
/**
 * This is the last of the empty classes. A new one here is keyed by nothing on its own, because
 * EncoderRegistry gains entries only through explicit calls to a.
 */
final class kw1 {}

// The encoders, each a single instance of its class.
final class zi1 { static final Object a = new zi1(); }
/**
 * Each holder from here down to qo1 has this shape: a final class whose static field a keeps the
 * instance created on this line. The instance is built once, when the class is initialized on the
 * first read of a. Because a is typed Object, callers get no compile-time type and must cast it to
 * use it. Every read returns the same reference, so callers can compare holders by identity.
 */
final class bp1 { static final Object a = new bp1(); }
final class aj1 { static final Object a = new aj1(); }
final class ej1 { static final Object a = new ej1(); }
final class cj1 { static final Object a = new cj1(); }
final class fj1 { static final Object a = new fj1(); }
final class wg1 { static final Object a = new wg1(); }
final class rg1 { static final Object a = new rg1(); }
final class hi1 { static final Object a = new hi1(); }
final class fn1 { static final Object a = new fn1(); }
final class pg1 { static final Object a = new pg1(); }
final class ng1 { static final Object a = new ng1(); }
final class hl1 { static final Object a = new hl1(); }
final class th1 { static final Object a = new th1(); }
final class xh1 { static final Object a = new xh1(); }
final class rh1 { static final Object a = new rh1(); }
final class il1 { static final Object a = new il1(); }
final class cn1 { static final Object a = new cn1(); }
final class dn1 { static final Object a = new dn1(); }
final class bn1 { static final Object a = new bn1(); }
final class nj1 { static final Object a = new nj1(); }
final class sf1 { static final Object a = new sf1(); }
final class oj1 { static final Object a = new oj1(); }
final class vl1 { static final Object a = new vl1(); }
final class yl1 { static final Object a = new yl1(); }
final class xl1 { static final Object a = new xl1(); }
final class wl1 { static final Object a = new wl1(); }
final class hm1 { static final Object a = new hm1(); }
final class im1 { static final Object a = new im1(); }
final class km1 { static final Object a = new km1(); }
final class jm1 { static final Object a = new jm1(); }
final class mj1 { static final Object a = new mj1(); }
final class lm1 { static final Object a = new lm1(); }
final class mm1 { static final Object a = new mm1(); }
final class nm1 { static final Object a = new nm1(); }
final class rm1 { static final Object a = new rm1(); }
final class um1 { static final Object a = new um1(); }
final class vm1 { static final Object a = new vm1(); }
final class dm1 { static final Object a = new dm1(); }
final class qi1 { static final Object a = new qi1(); }
final class fm1 { static final Object a = new fm1(); }
final class em1 { static final Object a = new em1(); }
final class gm1 { static final Object a = new gm1(); }
final class en1 { static final Object a = new en1(); }
final class hp1 { static final Object a = new hp1(); }
final class yf1 { static final Object a = new yf1(); }
final class wf1 { static final Object a = new wf1(); }
final class vf1 { static final Object a = new vf1(); }
final class xf1 { static final Object a = new xf1(); }
final class ag1 { static final Object a = new ag1(); }
final class zf1 { static final Object a = new zf1(); }
final class cg1 { static final Object a = new cg1(); }
final class dg1 { static final Object a = new dg1(); }
final class eg1 { static final Object a = new eg1(); }
final class fg1 { static final Object a = new fg1(); }
final class mf1 { static final Object a = new mf1(); }
final class pf1 { static final Object a = new pf1(); }
final class nf1 { static final Object a = new nf1(); }
final class ni1 { static final Object a = new ni1(); }
final class xg1 { static final Object a = new xg1(); }
final class yc1 { static final Object a = new yc1(); }
final class zc1 { static final Object a = new zc1(); }
final class oh1 { static final Object a = new oh1(); }
final class bd1 { static final Object a = new bd1(); }
final class cd1 { static final Object a = new cd1(); }
final class zd1 { static final Object a = new zd1(); }
final class be1 { static final Object a = new be1(); }
final class ed1 { static final Object a = new ed1(); }
final class gd1 { static final Object a = new gd1(); }
final class he1 { static final Object a = new he1(); }
final class je1 { static final Object a = new je1(); }
final class ne1 { static final Object a = new ne1(); }
final class pe1 { static final Object a = new pe1(); }
final class cf1 { static final Object a = new cf1(); }
final class if1 { static final Object a = new if1(); }
final class qe1 { static final Object a = new qe1(); }
final class re1 { static final Object a = new re1(); }
final class se1 { static final Object a = new se1(); }
final class ue1 { static final Object a = new ue1(); }
final class in1 { static final Object a = new in1(); }
final class zg1 { static final Object a = new zg1(); }
final class kj1 { static final Object a = new kj1(); }
final class jj1 { static final Object a = new jj1(); }
final class uh1 { static final Object a = new uh1(); }
final class hn1 { static final Object a = new hn1(); }
final class gn1 { static final Object a = new gn1(); }
final class jn1 { static final Object a = new jn1(); }
final class ji1 { static final Object a = new ji1(); }
final class jp1 { static final Object a = new jp1(); }
final class kp1 { static final Object a = new kp1(); }
final class ip1 { static final Object a = new ip1(); }
final class ln1 { static final Object a = new ln1(); }
final class li1 { static final Object a = new li1(); }
final class si1 { static final Object a = new si1(); }
final class tf1 { static final Object a = new tf1(); }
final class zh1 { static final Object a = new zh1(); }
final class pi1 { static final Object a = new pi1(); }
final class ph1 { static final Object a = new ph1(); }
final class bh1 { static final Object a = new bh1(); }
final class ch1 { static final Object a = new ch1(); }
final class ah1 { static final Object a = new ah1(); }
final class dh1 { static final Object a = new dh1(); }
final class vk1 { static final Object a = new vk1(); }
final class kf1 { static final Object a = new kf1(); }
final class jf1 { static final Object a = new jf1(); }
final class ij1 { static final Object a = new ij1(); }
final class gj1 { static final Object a = new gj1(); }
final class xc1 { static final Object a = new xc1(); }
final class ep1 { static final Object a = new ep1(); }
final class gp1 { static final Object a = new gp1(); }
final class fp1 { static final Object a = new fp1(); }
final class qf1 { static final Object a = new qf1(); }
final class lg1 { static final Object a = new lg1(); }
final class jg1 { static final Object a = new jg1(); }
final class hg1 { static final Object a = new hg1(); }
final class cl1 { static final Object a = new cl1(); }
final class gl1 { static final Object a = new gl1(); }
final class el1 { static final Object a = new el1(); }
final class xd1 { static final Object a = new xd1(); }
final class yd1 { static final Object a = new yd1(); }
final class ll1 { static final Object a = new ll1(); }
final class rl1 { static final Object a = new rl1(); }
final class nl1 { static final Object a = new nl1(); }
final class pl1 { static final Object a = new pl1(); }
final class ce1 { static final Object a = new ce1(); }
final class de1 { static final Object a = new de1(); }
final class po1 { static final Object a = new po1(); }
final class oo1 { static final Object a = new oo1(); }
final class cp1 { static final Object a = new cp1(); }
final class dp1 { static final Object a = new dp1(); }
final class zl1 { static final Object a = new zl1(); }
final class cm1 { static final Object a = new cm1(); }
final class am1 { static final Object a = new am1(); }
final class bm1 { static final Object a = new bm1(); }
final class fi1 { static final Object a = new fi1(); }
final class le1 { static final Object a = new le1(); }
final class me1 { static final Object a = new me1(); }
final class ai1 { static final Object a = new ai1(); }
final class vh1 { static final Object a = new vh1(); }
final class sl1 { static final Object a = new sl1(); }
final class ul1 { static final Object a = new ul1(); }
final class tl1 { static final Object a = new tl1(); }
final class ee1 { static final Object a = new ee1(); }
final class ge1 { static final Object a = new ge1(); }
final class lk1 { static final Object a = new lk1(); }
final class mk1 { static final Object a = new mk1(); }
final class ok1 { static final Object a = new ok1(); }
final class ld1 { static final Object a = new ld1(); }
final class nd1 { static final Object a = new nd1(); }
final class fk1 { static final Object a = new fk1(); }
final class hk1 { static final Object a = new hk1(); }
final class jk1 { static final Object a = new jk1(); }
final class id1 { static final Object a = new id1(); }
final class kd1 { static final Object a = new kd1(); }
final class qk1 { static final Object a = new qk1(); }
final class sk1 { static final Object a = new sk1(); }
final class uk1 { static final Object a = new uk1(); }
final class od1 { static final Object a = new od1(); }
final class vd1 { static final Object a = new vd1(); }
final class lo1 { static final Object a = new lo1(); }
final class mo1 { static final Object a = new mo1(); }
final class ti1 { static final Object a = new ti1(); }
final class vi1 { static final Object a = new vi1(); }
final class ui1 { static final Object a = new ui1(); }
final class xi1 { static final Object a = new xi1(); }
final class wm1 { static final Object a = new wm1(); }
final class xm1 { static final Object a = new xm1(); }
final class xe1 { static final Object a = new xe1(); }
final class ze1 { static final Object a = new ze1(); }
final class xo1 { static final Object a = new xo1(); }
final class sm1 { static final Object a = new sm1(); }
final class tm1 { static final Object a = new tm1(); }
final class ve1 { static final Object a = new ve1(); }
final class we1 { static final Object a = new we1(); }
final class no1 { static final Object a = new no1(); }
final class qj1 { static final Object a = new qj1(); }
final class dk1 { static final Object a = new dk1(); }
final class zj1 { static final Object a = new zj1(); }
final class yj1 { static final Object a = new yj1(); }
final class ak1 { static final Object a = new ak1(); }
final class bk1 { static final Object a = new bk1(); }
final class wj1 { static final Object a = new wj1(); }
final class pj1 { static final Object a = new pj1(); }
final class vj1 { static final Object a = new vj1(); }
final class uj1 { static final Object a = new uj1(); }
final class zk1 { static final Object a = new zk1(); }
final class mh1 { static final Object a = new mh1(); }
final class xk1 { static final Object a = new xk1(); }
final class al1 { static final Object a = new al1(); }
final class jh1 { static final Object a = new jh1(); }
final class nh1 { static final Object a = new nh1(); }
final class kn1 { static final Object a = new kn1(); }
final class lh1 { static final Object a = new lh1(); }
final class kh1 { static final Object a = new kh1(); }
final class ym1 { static final Object a = new ym1(); }
final class ap1 { static final Object a = new ap1(); }
final class an1 { static final Object a = new an1(); }
final class zm1 { static final Object a = new zm1(); }
final class yo1 { static final Object a = new yo1(); }
final class af1 { static final Object a = new af1(); }
final class bf1 { static final Object a = new bf1(); }
final class zo1 { static final Object a = new zo1(); }
final class ih1 { static final Object a = new ih1(); }
final class hh1 { static final Object a = new hh1(); }
final class gh1 { static final Object a = new gh1(); }
final class eh1 { static final Object a = new eh1(); }
final class fh1 { static final Object a = new fh1(); }
final class jo1 { static final Object a = new jo1(); }
final class ko1 { static final Object a = new ko1(); }
final class yn1 { static final Object a = new yn1(); }
final class co1 { static final Object a = new co1(); }
final class zn1 { static final Object a = new zn1(); }
final class go1 { static final Object a = new go1(); }
final class do1 { static final Object a = new do1(); }
final class io1 { static final Object a = new io1(); }
final class ho1 { static final Object a = new ho1(); }
final class bo1 { static final Object a = new bo1(); }
final class ao1 { static final Object a = new ao1(); }
final class fo1 { static final Object a = new fo1(); }
final class eo1 { static final Object a = new eo1(); }
final class xn1 { static final Object a = new xn1(); }
final class pn1 { static final Object a = new pn1(); }
final class wn1 { static final Object a = new wn1(); }
final class qn1 { static final Object a = new qn1(); }
final class mn1 { static final Object a = new mn1(); }
final class on1 { static final Object a = new on1(); }
final class nn1 { static final Object a = new nn1(); }
final class ro1 { static final Object a = new ro1(); }
final class to1 { static final Object a = new to1(); }
final class so1 { static final Object a = new so1(); }
/**
 * Reading qo1.a from several threads still gives one object, because the JVM runs a class's static
 * initializer once, under its class initialization lock.
 */
final class qo1 { static final Object a = new qo1(); }

// Two encoders held by one class.
final class v60 {
    /**
     * Unlike the other holders, this class builds two separate instances. Since it doesn't
     * override equals, c.equals(d) is false, so the two can be told apart as keys or values even
     * though they share a class.
     */
    static final Object c = new v60();
    /**
     * d is created after c because static initializers run in textual order. Code that reads both
     * fields always gets two distinct objects, never one object under two names.
     */
    static final Object d = new v60();
}

// The encoder registry: one encoder per message class.
final class EncoderRegistry {
    /**
     * LinkedHashMap keeps entries in first-insertion order, so iterating encoders replays
     * registrations in the order a was called. It accepts a null key and null values. It has no
     * locking of its own, so concurrent calls to a need outside coordination.
     */
    final LinkedHashMap<Class, Object> encoders = new LinkedHashMap<>();

    /**
     * The Class parameter is raw, so nothing here checks that the encoder fits the message type.
     * Returning this lets calls chain: registry.a(A.class, e1).a(B.class, e2) leaves two entries,
     * in that order.
     */
    EncoderRegistry a(Class type, Object encoder) {
        // Calling put with a key already present replaces the encoder but keeps the key's original
        // position. For example, registering A, then B, then A again leaves the order A, B, with A
        // mapped to its newest encoder.
        encoders.put(type, encoder);
        return this;
    }
}

// A component loader for a container.
final class ComponentLoader {
    /**
     * Both fields are final and set only in the constructor, so a loader stays bound to one
     * container and one options object for its whole life.
     */
    final DependencyContainer container;
    final Object options;

    /**
     * Both arguments are stored as given, with no null checks and no copy. Because options is
     * typed Object, its shape is left to whatever code reads it.
     */
    ComponentLoader(DependencyContainer container, Object options) {
        this.container = container;
        this.options = options;
    }
}

// Runs tasks on its executor; a task that throws is logged instead of stopping the executor.
final class LoggingExecutor implements Executor {
    /**
     * This delegate decides which thread runs each task and when; the wrapper adds no queue or
     * thread of its own.
     */
    final Executor delegate;

    /**
     * The delegate isn't checked for null here. A null delegate fails with NullPointerException on
     * the first execute call, not at construction.
     */
    LoggingExecutor(Executor delegate) {
        this.delegate = delegate;
    }

    /**
     * execute returns when delegate.execute returns. If the delegate refuses the task, for
     * instance by throwing RejectedExecutionException, that exception reaches the caller, because
     * the submission is outside the try.
     */
    @Override
    public void execute(Runnable task) {
        // A new wrapper Runnable is made on every call, so the delegate never receives the
        // caller's task directly. A null task isn't refused at this point: it throws
        // NullPointerException inside the wrapper, and the catch below logs it.
        delegate.execute(() -> {
            try {
                // The task runs on whatever thread the delegate picks, so it can't assume it is on
                // the caller's thread.
                task.run();
            } catch (Exception e) {
                // Only Exception is caught, so an Error such as OutOfMemoryError still escapes to
                // the delegate's thread. The failure is logged at error level under the tag
                // Executor, with its stack trace, and is otherwise dropped, so the caller gets no
                // signal that the task failed.
                Log.e("Executor", "Background execution failure.", e);
            }
        });
    }
}
