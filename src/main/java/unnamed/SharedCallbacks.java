/*
 * Gathers several unrelated callback roles into one class, and four shared instances of it are
 * kept. accept discards its value, and apply casts its argument to a byte array. get builds a new
 * logging wrapper around a single-thread executor. registerComponents fills a registry with fixed
 * class-to-handler pairs. selectModule is a Dynamite version policy that prefers the remote module
 * version and only checks the local one when no remote version exists. No state is shared between
 * these methods, so any instance behaves the same.
 */
package unnamed;

import android.content.Context;

import com.google.android.gms.dynamite.DynamiteModule;

import java.util.concurrent.Executors;
import java.util.function.Consumer;
import java.util.function.Supplier;

public class SharedCallbacks implements Consumer<Object>, Transform, Supplier<Object>, DynamiteModule.VersionPolicy {
    /**
     * All four instances are separate objects with no fields, so they behave the same; callers
     * tell them apart only by identity.
     */
    public static final SharedCallbacks DEFAULT = new SharedCallbacks();
    public static final SharedCallbacks SHARED = new SharedCallbacks();
    public static final SharedCallbacks COMMON = new SharedCallbacks();
    public static final SharedCallbacks STANDARD = new SharedCallbacks();

    @Override
    public void accept(Object value) {
    }

    @Override
    public Object apply(Object obj) {
        // A null argument comes back as null, while any non-null value that is not a byte array
        // throws ClassCastException.
        return (byte[]) obj;
    }
    /**
     * Makes one registry.a call for each listed class, pairing it with a handler object. Most
     * handlers are the static field a of another class, but mv1 and lv1 use v60.d and v60.c, and
     * aq1 uses ThrowingHandler.INSTANCE, whose throwError always throws the throwable built from
     * its value. The calls run in a fixed order every time this method is invoked, so calling it
     * twice repeats every registration.
     */
    public void registerComponents(final EncoderRegistry registry) {
        registry.a(wr1.class, zi1.a);
        registry.a(vw1.class, bp1.a);
        registry.a(xr1.class, aj1.a);
        registry.a(cs1.class, ej1.a);
        registry.a(yr1.class, cj1.a);
        registry.a(zr1.class, fj1.a);
        registry.a(gq1.class, wg1.a);
        registry.a(hj.class, rg1.a);
        registry.a(kr1.class, hi1.a);
        registry.a(av1.class, fn1.a);
        registry.a(fq1.class, pg1.a);
        registry.a(eq1.class, ng1.a);
        registry.a(kt1.class, hl1.a);
        registry.a(tx1.class, th1.a);
        registry.a(gr1.class, xh1.a);
        registry.a(er1.class, rh1.a);
        registry.a(lt1.class, il1.a);
        registry.a(xu1.class, cn1.a);
        registry.a(yu1.class, dn1.a);
        registry.a(wu1.class, bn1.a);
        registry.a(gs1.class, nj1.a);
        registry.a(sx1.class, sf1.a);
        registry.a(hs1.class, oj1.a);
        registry.a(tt1.class, vl1.a);
        registry.a(wt1.class, yl1.a);
        registry.a(vt1.class, xl1.a);
        registry.a(ut1.class, wl1.a);
        registry.a(iu1.class, hm1.a);
        registry.a(ju1.class, im1.a);
        registry.a(lu1.class, km1.a);
        registry.a(ku1.class, jm1.a);
        registry.a(fs1.class, mj1.a);
        registry.a(us0.class, lm1.a);
        registry.a(mu1.class, mm1.a);
        registry.a(z80.class, nm1.a);
        registry.a(nu1.class, rm1.a);
        registry.a(wu0.class, um1.a);
        registry.a(qu1.class, vm1.a);
        registry.a(hu1.class, dm1.a);
        registry.a(or1.class, qi1.a);
        registry.a(cu1.class, fm1.a);
        registry.a(bu1.class, em1.a);
        registry.a(gu1.class, gm1.a);
        registry.a(zu1.class, en1.a);
        registry.a(bx1.class, hp1.a);
        registry.a(qp1.class, yf1.a);
        registry.a(op1.class, wf1.a);
        registry.a(np1.class, vf1.a);
        registry.a(pp1.class, xf1.a);
        registry.a(sp1.class, ag1.a);
        registry.a(rp1.class, zf1.a);
        registry.a(tp1.class, cg1.a);
        registry.a(up1.class, dg1.a);
        registry.a(vp1.class, eg1.a);
        registry.a(zp1.class, fg1.a);
        // This is the one pairing whose handler is shown here: ThrowingHandler.throwError never
        // returns normally.
        registry.a(aq1.class, ThrowingHandler.INSTANCE);
        registry.a(tc1.class, mf1.a);
        registry.a(wc1.class, pf1.a);
        registry.a(uc1.class, nf1.a);
        registry.a(mr1.class, ni1.a);
        registry.a(hq1.class, xg1.a);
        registry.a(y91.class, yc1.a);
        registry.a(w91.class, zc1.a);
        registry.a(cr1.class, oh1.a);
        registry.a(ia1.class, bd1.a);
        registry.a(ba1.class, cd1.a);
        registry.a(xa1.class, zd1.a);
        registry.a(wa1.class, be1.a);
        registry.a(ka1.class, ed1.a);
        registry.a(ja1.class, gd1.a);
        registry.a(fb1.class, he1.a);
        registry.a(eb1.class, je1.a);
        registry.a(lb1.class, ne1.a);
        registry.a(kb1.class, pe1.a);
        registry.a(oc1.class, cf1.a);
        registry.a(j3.class, if1.a);
        registry.a(ob1.class, qe1.a);
        registry.a(nb1.class, re1.a);
        registry.a(ac1.class, se1.a);
        registry.a(pb1.class, ue1.a);
        registry.a(mx1.class, in1.a);
        registry.a(cx1.class, zg1.a);
        registry.a(ix1.class, kj1.a);
        registry.a(hx1.class, jj1.a);
        registry.a(ex1.class, uh1.a);
        registry.a(lx1.class, hn1.a);
        registry.a(kx1.class, gn1.a);
        registry.a(nx1.class, jn1.a);
        registry.a(gx1.class, ji1.a);
        registry.a(rx1.class, jp1.a);
        registry.a(qx1.class, kp1.a);
        registry.a(px1.class, ip1.a);
        registry.a(cv1.class, ln1.a);
        registry.a(lr1.class, li1.a);
        registry.a(pr1.class, si1.a);
        registry.a(mp1.class, tf1.a);
        registry.a(hr1.class, zh1.a);
        registry.a(nr1.class, pi1.a);
        registry.a(dr1.class, ph1.a);
        registry.a(jq1.class, bh1.a);
        registry.a(kq1.class, ch1.a);
        registry.a(iq1.class, ah1.a);
        registry.a(lq1.class, dh1.a);
        registry.a(at1.class, vk1.a);
        registry.a(rc1.class, kf1.a);
        registry.a(z50.class, jf1.a);
        registry.a(es1.class, ij1.a);
        registry.a(ds1.class, gj1.a);
        registry.a(t91.class, xc1.a);
        registry.a(yw1.class, ep1.a);
        registry.a(ax1.class, gp1.a);
        registry.a(zw1.class, fp1.a);
        registry.a(lp1.class, qf1.a);
        registry.a(dq1.class, lg1.a);
        registry.a(cq1.class, jg1.a);
        registry.a(bq1.class, hg1.a);
        registry.a(ht1.class, cl1.a);
        registry.a(jt1.class, gl1.a);
        registry.a(it1.class, el1.a);
        registry.a(va1.class, xd1.a);
        registry.a(ua1.class, yd1.a);
        registry.a(mt1.class, ll1.a);
        registry.a(pt1.class, rl1.a);
        registry.a(nt1.class, nl1.a);
        registry.a(ot1.class, pl1.a);
        registry.a(ab1.class, ce1.a);
        registry.a(ya1.class, de1.a);
        registry.a(jw1.class, po1.a);
        registry.a(fw1.class, oo1.a);
        registry.a(ww1.class, cp1.a);
        registry.a(xw1.class, dp1.a);
        registry.a(xt1.class, zl1.a);
        registry.a(au1.class, cm1.a);
        registry.a(yt1.class, am1.a);
        registry.a(zt1.class, bm1.a);
        registry.a(jr1.class, fi1.a);
        registry.a(ib1.class, le1.a);
        registry.a(hb1.class, me1.a);
        registry.a(ir1.class, ai1.a);
        registry.a(fr1.class, vh1.a);
        registry.a(qt1.class, sl1.a);
        registry.a(st1.class, ul1.a);
        registry.a(rt1.class, tl1.a);
        registry.a(cb1.class, ee1.a);
        registry.a(bb1.class, ge1.a);
        registry.a(us1.class, lk1.a);
        registry.a(vs1.class, mk1.a);
        registry.a(ws1.class, ok1.a);
        registry.a(qa1.class, ld1.a);
        registry.a(oa1.class, nd1.a);
        registry.a(ss1.class, fk1.a);
        registry.a(ts1.class, hk1.a);
        registry.a(ac0.class, jk1.a);
        registry.a(na1.class, id1.a);
        registry.a(ma1.class, kd1.a);
        registry.a(xs1.class, qk1.a);
        registry.a(ys1.class, sk1.a);
        registry.a(zs1.class, uk1.a);
        registry.a(ta1.class, od1.a);
        registry.a(ra1.class, vd1.a);
        registry.a(dw1.class, lo1.a);
        registry.a(cw1.class, mo1.a);
        registry.a(qr1.class, ti1.a);
        registry.a(sr1.class, vi1.a);
        registry.a(rr1.class, ui1.a);
        registry.a(tr1.class, xi1.a);
        registry.a(ru1.class, wm1.a);
        registry.a(su1.class, xm1.a);
        registry.a(kc1.class, xe1.a);
        registry.a(ic1.class, ze1.a);
        registry.a(ow1.class, xo1.a);
        registry.a(ou1.class, sm1.a);
        registry.a(pu1.class, tm1.a);
        registry.a(gc1.class, ve1.a);
        registry.a(dc1.class, we1.a);
        registry.a(ew1.class, no1.a);
        registry.a(rs1.class, qj1.a);
        registry.a(qs1.class, dk1.a);
        registry.a(ns1.class, zj1.a);
        registry.a(ms1.class, yj1.a);
        registry.a(os1.class, ak1.a);
        registry.a(ps1.class, bk1.a);
        registry.a(ls1.class, wj1.a);
        registry.a(is1.class, pj1.a);
        registry.a(ks1.class, vj1.a);
        registry.a(js1.class, uj1.a);
        registry.a(ft1.class, zk1.a);
        registry.a(xq1.class, mh1.a);
        registry.a(et1.class, xk1.a);
        registry.a(gt1.class, al1.a);
        registry.a(tq1.class, jh1.a);
        registry.a(br1.class, nh1.a);
        registry.a(bv1.class, kn1.a);
        registry.a(sq1.class, lh1.a);
        registry.a(rq1.class, kh1.a);
        registry.a(tu1.class, ym1.a);
        registry.a(tw1.class, ap1.a);
        registry.a(vu1.class, an1.a);
        registry.a(uu1.class, zm1.a);
        registry.a(qw1.class, yo1.a);
        registry.a(h3.class, af1.a);
        registry.a(lc1.class, bf1.a);
        registry.a(rw1.class, zo1.a);
        registry.a(qq1.class, ih1.a);
        registry.a(pq1.class, hh1.a);
        registry.a(oq1.class, gh1.a);
        registry.a(nq1.class, eh1.a);
        registry.a(mq1.class, fh1.a);
        registry.a(zv1.class, jo1.a);
        registry.a(bw1.class, ko1.a);
        registry.a(ov1.class, yn1.a);
        registry.a(sv1.class, co1.a);
        registry.a(pv1.class, zn1.a);
        registry.a(wv1.class, go1.a);
        registry.a(tv1.class, do1.a);
        registry.a(yv1.class, io1.a);
        registry.a(xv1.class, ho1.a);
        registry.a(rv1.class, bo1.a);
        registry.a(qv1.class, ao1.a);
        registry.a(vv1.class, fo1.a);
        registry.a(uv1.class, eo1.a);
        registry.a(nv1.class, xn1.a);
        // These two pairings use fields other than a on the same class v60.
        registry.a(mv1.class, v60.d);
        registry.a(lv1.class, v60.c);
        registry.a(iv1.class, pn1.a);
        registry.a(kv1.class, wn1.a);
        registry.a(jv1.class, qn1.a);
        registry.a(fv1.class, mn1.a);
        registry.a(hv1.class, on1.a);
        registry.a(gv1.class, nn1.a);
        registry.a(lw1.class, ro1.a);
        registry.a(nw1.class, to1.a);
        registry.a(mw1.class, so1.a);
        registry.a(kw1.class, qo1.a);
    }

    /**
     * Each call returns a new loader for the given container, with null passed as the second
     * constructor argument.
     */
    public ComponentLoader createLoader(DependencyContainer container) {
        return new ComponentLoader(container, null);
    }

    /**
     * The result holds the remote and the local version, with 0 meaning none. Its selection is 1
     * when remote is chosen, -1 when local is chosen, and 0 when neither exists.
     */
    @Override
    public DynamiteModule.VersionPolicy.SelectionResult selectModule(Context context, String moduleId, DynamiteModule.VersionPolicy.IVersions versions) throws DynamiteModule.LoadingException {
        // The defaults are set explicitly so the neither-exists case returns 0 for all three
        // fields.
        DynamiteModule.VersionPolicy.SelectionResult result = new DynamiteModule.VersionPolicy.SelectionResult();
        result.localVersion = 0;
        result.remoteVersion = 0;
        result.selection = 0;
        // The remote version wins; the local one is only used when no remote version exists.
        int remote = versions.zzb(context, moduleId, true);
        result.remoteVersion = remote;
        // The local lookup is skipped entirely when a remote version exists. For example, remote 7
        // gives local 0, remote 7, selection 1, even if a local version is present.
        if (remote != 0) {
            result.selection = 1;
        } else {
            // For example, remote 0 and local 5 give local 5, remote 0, selection -1.
            int local = versions.zza(context, moduleId);
            result.localVersion = local;
            if (local != 0) {
                result.selection = -1;
            }
        }
        return result;
    }

    @Override
    public Object get() {
        // Each call creates a fresh executor with its own worker thread. Tasks given to one
        // executor run one at a time in submission order, and nothing here shuts the executor
        // down.
        return new LoggingExecutor(Executors.newSingleThreadExecutor());
    }
}
