/*
 * Stand-in for libballistics.so, the maker's native ballistics engine (not in the tree): the JNI methods that
 * flow/ballistic/model Ballistics, BulletInfo and NativeBullet declare, read in the order their callers pass them.
 * A point-mass trajectory (RK4) with the bullet's drag table (Mach numbers v, drag coefficients cd already divided
 * by the ballistic coefficient, reference mass m in kg and area Sref in m^2), gravity, air density and speed of
 * sound from the weather (K, Pa, humidity 0..1), wind (m/s, direction in radians, 0 = from the front, pi/2 = from
 * the right), the shooting angle (radians), sight height (m) and zero range (m), zeroed in the table weather.
 * With system 1 it adds spin drift (Miller stability, Litz drift) from length and diameter (m), weight (grains),
 * twist (inches per turn) and twist direction (1 right, 0 left).
 * Results per distance: {distance m, elevation rad, windage rad, valid 1/0}: where the bullet passes, seen from the
 * sight (negative elevation: below the line of sight, which SpecifiedFragment shows as U; negative windage: left).
 * Built by the Maven build with gcc into target/native (pom.xml, execution native-ballistics).
 */
#include <jni.h>
#include <math.h>
#include <stdlib.h>
#include <stdint.h>
#include <string.h>

typedef struct {
    int n;
    double *mach, *cd;
    double length, diameter, grains, m, sref;
} bullet_t;

typedef struct {
    double rho, sound, windX, windZ, gx, gy;
} air_t;

static double dragAt(const bullet_t *b, double mach) {
    if (mach <= b->mach[0]) return b->cd[0];
    for (int i = 1; i < b->n; i++)
        if (mach <= b->mach[i]) {
            double t = (mach - b->mach[i - 1]) / (b->mach[i] - b->mach[i - 1]);
            return b->cd[i - 1] + t * (b->cd[i] - b->cd[i - 1]);
        }
    return b->cd[b->n - 1];
}

static air_t makeAir(double kelvin, double pascal, double humidity, double windSpeed, double windDir, double angle) {
    air_t a;
    double c = kelvin - 273.15;
    double vapour = humidity * 610.78 * exp(17.27 * c / (c + 237.3));
    a.rho = (pascal - vapour) / (287.058 * kelvin) + vapour / (461.495 * kelvin);
    a.sound = sqrt(1.4 * 287.058 * kelvin);
    a.windX = -windSpeed * cos(windDir);
    a.windZ = -windSpeed * sin(windDir);
    a.gx = -9.80665 * sin(angle);
    a.gy = -9.80665 * cos(angle);
    return a;
}

static void deriv(const bullet_t *b, const air_t *a, const double s[6], double d[6]) {
    double rx = s[3] - a->windX, ry = s[4], rz = s[5] - a->windZ;
    double v = sqrt(rx * rx + ry * ry + rz * rz);
    double k = a->rho * v * dragAt(b, v / a->sound) * b->sref / (2.0 * b->m);
    d[0] = s[3]; d[1] = s[4]; d[2] = s[5];
    d[3] = -k * rx + a->gx;
    d[4] = -k * ry + a->gy;
    d[5] = -k * rz;
}

/* Flies to each of the n distances (ascending, along the line of sight); y, z and time at each. Returns how many it reached. */
static int fly(const bullet_t *b, const air_t *a, double mv, double sight, double launch, int n, const double *dist,
               double *y, double *z, double *t) {
    double s[6] = {0, -sight, 0, mv * cos(launch), mv * sin(launch), 0}, time = 0, dt = 0.0005;
    int i = 0;
    while (i < n && time < 30 && s[3] > 1) {
        double k1[6], k2[6], k3[6], k4[6], tmp[6], prev[6];
        memcpy(prev, s, sizeof s);
        deriv(b, a, s, k1);
        for (int j = 0; j < 6; j++) tmp[j] = s[j] + dt / 2 * k1[j];
        deriv(b, a, tmp, k2);
        for (int j = 0; j < 6; j++) tmp[j] = s[j] + dt / 2 * k2[j];
        deriv(b, a, tmp, k3);
        for (int j = 0; j < 6; j++) tmp[j] = s[j] + dt * k3[j];
        deriv(b, a, tmp, k4);
        for (int j = 0; j < 6; j++) s[j] += dt / 6 * (k1[j] + 2 * k2[j] + 2 * k3[j] + k4[j]);
        time += dt;
        while (i < n && s[0] >= dist[i]) {
            double f = (dist[i] - prev[0]) / (s[0] - prev[0]);
            y[i] = prev[1] + f * (s[1] - prev[1]);
            z[i] = prev[2] + f * (s[2] - prev[2]);
            t[i] = time - dt + f * dt;
            i++;
        }
    }
    return i;
}

/* The launch angle above the line of sight that crosses it again at the zero range (secant method). */
static double zeroAngle(const bullet_t *b, const air_t *a, double mv, double sight, double zero) {
    double lo = 0, hi = 0.01, ylo, yhi, z, t;
    if (zero <= 0) return 0;
    if (!fly(b, a, mv, sight, lo, 1, &zero, &ylo, &z, &t)) return 0;
    for (int it = 0; it < 30; it++) {
        if (!fly(b, a, mv, sight, hi, 1, &zero, &yhi, &z, &t)) return hi;
        if (fabs(yhi) < 1e-6 || yhi == ylo) break;
        double next = hi - yhi * (hi - lo) / (yhi - ylo);
        lo = hi; ylo = yhi; hi = next;
    }
    return hi;
}

/* Fills rows[i] = {distance, elevation, windage, valid} for the n distances. */
static void solve(const bullet_t *b, int n, const double *dist, double windSpeed, double windDir, double angle, double mv,
                  double sight, double T, double P, double H, double tT, double tP, double tH, double zero,
                  double twist, int twistType, int system, double (*rows)[4]) {
    air_t table = makeAir(tT, tP, tH, 0, 0, 0), air = makeAir(T, P, H, windSpeed, windDir, angle);
    double launch = zeroAngle(b, &table, mv, sight, zero);
    double *y = calloc(n, sizeof(double)), *z = calloc(n, sizeof(double)), *t = calloc(n, sizeof(double));
    int reached = fly(b, &air, mv, sight, launch, n, dist, y, z, t);
    double sg = 0;
    if (system == 1 && b->diameter > 0 && b->length > 0 && twist > 0) {
        double d = b->diameter / 0.0254, l = b->length / b->diameter, tw = twist / d;
        sg = 30.0 * b->grains / (tw * tw * d * d * d * l * (1 + l * l)) * cbrt(mv / 0.3048 / 2800.0)
             * (T * 1.8 / 518.67) * (101325.0 / P);
    }
    for (int i = 0; i < n; i++) {
        rows[i][0] = dist[i];
        if (i >= reached || dist[i] <= 0) {
            rows[i][1] = rows[i][2] = 0;
            rows[i][3] = i < reached ? 1 : 0;
            continue;
        }
        double drift = sg > 0 ? 0.0254 * 1.25 * (sg + 1.2) * pow(t[i], 1.83) * (twistType == 1 ? 1 : -1) : 0;
        rows[i][1] = atan2(y[i], dist[i]);
        rows[i][2] = atan2(z[i] + drift, dist[i]);
        rows[i][3] = 1;
    }
    free(y); free(z); free(t);
}

JNIEXPORT jlong JNICALL Java_com_ixtabex_app_flow_ballistic_model_BulletInfo_nativeMakeBullet(
        JNIEnv *env, jobject self, jdoubleArray v, jdoubleArray cd, jdouble length, jdouble diameter, jdouble weight,
        jdouble m, jdouble sref) {
    bullet_t *b = calloc(1, sizeof(bullet_t));
    jsize nv = (*env)->GetArrayLength(env, v), ncd = (*env)->GetArrayLength(env, cd);
    b->n = nv < ncd ? nv : ncd;
    b->mach = malloc(sizeof(double) * b->n);
    b->cd = malloc(sizeof(double) * b->n);
    (*env)->GetDoubleArrayRegion(env, v, 0, b->n, b->mach);
    (*env)->GetDoubleArrayRegion(env, cd, 0, b->n, b->cd);
    b->length = length; b->diameter = diameter; b->grains = weight; b->m = m; b->sref = sref;
    return (jlong) (intptr_t) b;
}

JNIEXPORT void JNICALL Java_com_ixtabex_app_flow_ballistic_model_NativeBullet_nativeFree(JNIEnv *env, jobject self, jlong p) {
    bullet_t *b = (bullet_t *) (intptr_t) p;
    if (!b) return;
    free(b->mach); free(b->cd); free(b);
}

JNIEXPORT jdoubleArray JNICALL Java_com_ixtabex_app_flow_ballistic_model_Ballistics_computeDistance(
        JNIEnv *env, jobject self, jlong p, jdouble distance, jdouble windSpeed, jdouble windDir, jdouble mv,
        jdouble sight, jdouble T, jdouble P, jdouble H, jdouble tT, jdouble tP, jdouble tH, jdouble angle,
        jdouble zero, jdouble twist, jint twistType, jint system) {
    double row[1][4];
    solve((bullet_t *) (intptr_t) p, 1, &distance, windSpeed, windDir, angle, mv, sight, T, P, H, tT, tP, tH, zero,
          twist, twistType, system, row);
    jdoubleArray out = (*env)->NewDoubleArray(env, 4);
    (*env)->SetDoubleArrayRegion(env, out, 0, 4, row[0]);
    return out;
}

/* step: distance between rows (m); rows from 'from' to 'to'. */
JNIEXPORT jobjectArray JNICALL Java_com_ixtabex_app_flow_ballistic_model_Ballistics_computeTable(
        JNIEnv *env, jobject self, jlong p, jint step, jdouble from, jdouble to, jdouble windSpeed, jdouble windDir,
        jdouble mv, jdouble sight, jdouble T, jdouble P, jdouble H, jdouble tT, jdouble tP, jdouble tH, jdouble angle,
        jdouble zero, jdouble twist, jint twistType, jint system) {
    int n = step > 0 && to >= from ? (int) ((to - from) / step) + 1 : 1;
    double *dist = malloc(sizeof(double) * n);
    double (*rows)[4] = malloc(sizeof(double[4]) * n);
    for (int i = 0; i < n; i++) dist[i] = from + (double) i * step;
    solve((bullet_t *) (intptr_t) p, n, dist, windSpeed, windDir, angle, mv, sight, T, P, H, tT, tP, tH, zero, twist,
          twistType, system, rows);
    jobjectArray out = (*env)->NewObjectArray(env, n, (*env)->FindClass(env, "[D"), NULL);
    for (int i = 0; i < n; i++) {
        jdoubleArray row = (*env)->NewDoubleArray(env, 4);
        (*env)->SetDoubleArrayRegion(env, row, 0, 4, rows[i]);
        (*env)->SetObjectArrayElement(env, out, i, row);
        (*env)->DeleteLocalRef(env, row);
    }
    free(dist); free(rows);
    return out;
}
